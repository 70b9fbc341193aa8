/*
 * Returns a new array of the requested length, filled from one shared SecureRandom.
 */
package CalriRex;

import java.security.SecureRandom;

class RandomBytes
{

    private static final SecureRandom random = new SecureRandom();

    public static byte[] generate(int count)
    {
        byte bytes[] = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
