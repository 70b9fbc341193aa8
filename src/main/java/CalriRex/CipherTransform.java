/*
 * Holds the shared XXTEA core for the CBC encryptor and decryptor. The constructor checks key,
 * mode, padding and IV, in that order, and turns the key into four little-endian words.
 * encryptBlock and decryptBlock read an 8-byte block as two words, run the rounds in place and
 * write the words back, leaving chaining and padding to the subclasses.
 */
package CalriRex;

/**
 * XXTEA (Corrected Block TEA) with a 128-bit key, in CBC mode (mode 1) over 64-bit blocks with
 * PKCS #7 padding (padding 1). Words are packed into bytes little-endian, as the published test
 * vectors give them.
 */
public abstract class CipherTransform extends ByteBlockCodec
{

    protected CipherTransform(byte key[], byte iv[], int mode, int padding)
        throws CryptoException
    {
        if (key == null || key.length != 16)
            throw new CryptoException(101, "Invalid key size: " + (key == null ? 0 : key.length * 8) + " bits.");
        if (mode != 1 || padding != 1)
            throw new CryptoException(103, "Unsupported mode " + mode + " or padding " + padding + ".");
        if (iv == null || iv.length != BLOCK)
            throw new CryptoException(102, "Invalid IV size: " + (iv == null ? 0 : iv.length * 8) + " bits.");
        // Key bytes 0 to 3 form k[0], bytes 4 to 7 form k[1], and so on.
        for (int i = 0; i < 4; i++)
            k[i] = (int)readBlock(key, i * 4, 4);
        this.iv = iv.clone();
    }

    /**
     * Transforms a whole message of any length, starting the chain from the IV.
     */
    public abstract byte[] transformFinalBlock(byte input[], int offset, int length)
        throws CryptoException;

    @Override
    public void writeBlock(long value, byte buffer[], int offset, int length)
    {
        // The inverse of readBlock, lowest byte first; only length bytes are written.
        for (int i = 0; i < length; i++)
            buffer[offset + i] = (byte)(value >>> (8 * i));
    }

    @Override
    public long readBlock(byte buffer[], int offset, int length)
    {
        long value = 0;
        // Reads from the highest offset first, so the byte at offset ends up least significant: 01
        // 02 03 04 reads as 0x04030201.
        for (int i = length - 1; i >= 0; i--)
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        return value;
    }

    protected void encryptBlock(byte buffer[], int offset)
    {
        int v[] = { (int)readBlock(buffer, offset, 4), (int)readBlock(buffer, offset + 4, 4) };
        encipher(v);
        writeBlock(v[0], buffer, offset, 4);
        writeBlock(v[1], buffer, offset + 4, 4);
    }

    protected void decryptBlock(byte buffer[], int offset)
    {
        int v[] = { (int)readBlock(buffer, offset, 4), (int)readBlock(buffer, offset + 4, 4) };
        decipher(v);
        writeBlock(v[0], buffer, offset, 4);
        writeBlock(v[1], buffer, offset + 4, 4);
    }

    private int mx(int sum, int y, int z, int p, int e)
    {
        // e and the low two bits of p together pick one of the four key words.
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    // n words, n >= 2; 6 + 52 / n rounds
    private void encipher(int v[])
    {
        int n = v.length;
        int sum = 0;
        int z = v[n - 1];
        // With two-word blocks this gives 32 rounds; sum wraps modulo 2^32, as int arithmetic
        // does.
        for (int rounds = 6 + 52 / n; rounds > 0; rounds--)
        {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n - 1; p++)
                z = v[p] += mx(sum, v[p + 1], z, p, e);
            // p is n - 1 here, so the last word is mixed with the first.
            z = v[n - 1] += mx(sum, v[0], z, p, e);
        }
    }

    private void decipher(int v[])
    {
        int n = v.length;
        int rounds = 6 + 52 / n;
        // Starts from the sum the last encryption round reached and steps it back each round.
        int sum = rounds * DELTA;
        int y = v[0];
        for (; rounds > 0; rounds--)
        {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--)
                y = v[p] -= mx(sum, y, v[p - 1], p, e);
            y = v[0] -= mx(sum, y, v[n - 1], p, e);
            sum -= DELTA;
        }
    }

    static final int BLOCK = 8;
    private static final int DELTA = 0x9E3779B9;
    private final int k[] = new int[4];
    protected byte iv[];
}
