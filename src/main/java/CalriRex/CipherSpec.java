/*
 * Describes a cipher with a fixed 128-bit key and block sizes from 64 bits upward in 32-bit steps,
 * defaulting to 64-bit blocks and IVs. The encryptor and decryptor factories pass along the
 * current mode and padding values.
 */
package CalriRex;

public class CipherSpec extends CipherAlgorithm
{

    public CipherSpec()
    {
        keySizes = new SizeRange[] {
            new SizeRange(128, 128, 0)
        };
        blockSizes = new SizeRange[] {
            new SizeRange(64, 2147483615, 32)
        };
        blockSize = 64;
        ivSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public void generateKey()
        throws CryptoException
    {
        // keySize is in bits, so the default of 128 requests 16 random bytes; IVs are sized from
        // ivSize the same way.
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv()
        throws CryptoException
    {
        setIv(RandomBytes.generate(ivSize / 8));
    }

    @Override
    public CipherTransform createEncryptor(byte key[], byte iv[])
        throws CryptoException
    {
        return new CipherEncryptor(key, iv, mode, padding);
    }

    @Override
    public CipherTransform createDecryptor(byte key[], byte iv[])
        throws CryptoException
    {
        return new CipherDecryptor(key, iv, mode, padding);
    }
}
