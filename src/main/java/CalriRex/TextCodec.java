/*
 * Hands the string to CharsetBase.encode and keeps no state.
 */
package CalriRex;

/**
 * Text to bytes for response bodies: CharsetBase's default encoding, UTF-8.
 */
public class TextCodec
{
	public static byte[] toBytes(String s)
	{
		return CharsetBase.encode(s);
	}
}
