/*
 * Describes a block cipher whose subclasses fill in the key and block size ranges, IV size, mode
 * and padding, and create the transforms. setKey and setIv check sizes in bits against those
 * settings and keep private copies. The getters also hand out copies, so callers can never change
 * the stored key or IV.
 */
package CalriRex;

/**
 * A block cipher's sizes and settings, its key and IV, and the transforms it makes.
 */
public abstract class CipherAlgorithm
{

    public byte[] getKey()
    {
        return key == null ? null : key.clone();
    }

    public void setKey(byte key[])
        throws CryptoException
    {
        // A null key is reported as 0 bits; any one range in keySizes that contains the bit length
        // admits the key.
        if (key == null || !allows(keySizes, key.length * 8))
            throw new CryptoException(101, "Invalid key size: " + (key == null ? 0 : key.length * 8) + " bits.");
        this.key = key.clone();
        keySize = key.length * 8;
    }

    public byte[] getIv()
    {
        return iv == null ? null : iv.clone();
    }

    public void setIv(byte iv[])
        throws CryptoException
    {
        // Unlike the key, the IV must match ivSize exactly, so an ivSize of 64 bits means 8 bytes.
        if (iv == null || iv.length * 8 != ivSize)
            throw new CryptoException(102, "Invalid IV size: " + (iv == null ? 0 : iv.length * 8) + " bits.");
        this.iv = iv.clone();
    }

    private static boolean allows(SizeRange ranges[], int bits)
    {
        for (int i = 0; i < ranges.length; i++)
            if (ranges[i].contains(bits))
                return true;
        return false;
    }

    public abstract void generateKey()
        throws CryptoException;

    public abstract void generateIv()
        throws CryptoException;

    public abstract CipherTransform createEncryptor(byte key[], byte iv[])
        throws CryptoException;

    public abstract CipherTransform createDecryptor(byte key[], byte iv[])
        throws CryptoException;

    protected SizeRange keySizes[];
    protected SizeRange blockSizes[];
    protected int blockSize;
    protected int ivSize;
    protected int keySize;
    protected int mode;
    protected int padding;
    private byte key[];
    private byte iv[];
}
