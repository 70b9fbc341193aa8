/*
 * Holds the byte array copy helper.
 */
package CalriRex;

public class ByteArrays
{
    /**
     * A copy the caller may change without touching the original. Null stays null, as the
     * holders store a missing array as given.
     */
    public static byte[] copy(byte[] data)
    {
        if (data == null)
            return null;
        // An empty array yields a new empty array, never the same instance.
        byte[] result = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }
}
