/*
 * Encrypts a whole message in CBC after padding it, always producing a whole number of 8-byte
 * blocks.
 */
package CalriRex;

import java.util.Arrays;

public class CipherEncryptor extends CipherTransform
{

    public CipherEncryptor(byte key[], byte iv[], int mode, int padding)
        throws CryptoException
    {
        super(key, iv, mode, padding);
    }

    // PKCS #7 always adds 1 to 8 bytes, so the padding can be told from the data
    @Override
    public byte[] transformFinalBlock(byte input[], int offset, int length)
    {
        // 13 bytes give a pad of 3 and 16 bytes out; 16 bytes give a full extra block and 24 bytes
        // out.
        int pad = BLOCK - length % BLOCK;
        byte out[] = Arrays.copyOfRange(input, offset, offset + length + pad);
        Arrays.fill(out, length, out.length, (byte)pad);
        for (int at = 0; at < out.length; at += BLOCK)
        {
            for (int i = 0; i < BLOCK; i++)
                out[at + i] ^= at == 0 ? iv[i] : out[at - BLOCK + i];
            encryptBlock(out, at);
        }
        return out;
    }
}
