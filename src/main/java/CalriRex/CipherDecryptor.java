/*
 * Decrypts a whole CBC message from CipherTransform and strips its PKCS #7 padding. It fails with
 * code 104 when the length is not a whole number of blocks and with 105 on bad padding.
 */
package CalriRex;

import java.util.Arrays;

public class CipherDecryptor extends CipherTransform
{

    public CipherDecryptor(byte key[], byte iv[], int mode, int padding)
        throws CryptoException
    {
        super(key, iv, mode, padding);
    }

    @Override
    public byte[] transformFinalBlock(byte input[], int offset, int length)
        throws CryptoException
    {
        if (length == 0 || length % BLOCK != 0)
            throw new CryptoException(104, "Data of " + length + " bytes is not a whole number of blocks.");
        // Works on a copy, so the caller's input stays as it was.
        byte out[] = Arrays.copyOfRange(input, offset, offset + length);
        // last block first, so the cipher block before each is still there to chain with
        for (int at = length - BLOCK; at >= 0; at -= BLOCK)
        {
            decryptBlock(out, at);
            for (int i = 0; i < BLOCK; i++)
                out[at + i] ^= at == 0 ? iv[i] : out[at - BLOCK + i];
        }
        // Every pad byte must equal the count: 16 bytes ending in three 0x03 bytes give 13 bytes
        // back.
        int pad = out[length - 1] & 0xFF;
        if (pad < 1 || pad > BLOCK)
            throw new CryptoException(105, "Bad padding.");
        for (int i = length - pad; i < length; i++)
            if (out[i] != pad)
                throw new CryptoException(105, "Bad padding.");
        return Arrays.copyOf(out, length - pad);
    }
}
