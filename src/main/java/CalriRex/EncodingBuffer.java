/*
 * Collects DER bytes: callers append finished encodings, then wrap puts tag and length in front of
 * everything written so far, so a structure writes its parts first and wraps last.
 */
package CalriRex;

import java.io.ByteArrayOutputStream;

/**
 * The DER writer: elements append their encodings, and a structure wraps what it has written in
 * its own tag and length.
 */
class EncodingBuffer
{

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void append(byte bytes[])
	{
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Puts the tag and the definite length of everything written so far in front of it.
	 */
	public void wrap(int tag)
	{
		byte content[] = out.toByteArray();
		out.reset();
		out.write(tag);
		int length = content.length;
		if (length < 0x80)
			out.write(length);
		else
		{
			// long form: 0x80 plus the count of the length bytes, then the length big-endian
			int count = 0;
			// Example: 300 needs two bytes, so the prefix is 82 01 2C; out.write keeps only the
			// low byte of each shift.
			for (int l = length; l != 0; l >>>= 8)
				count++;
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--)
				out.write(length >>> (8 * i));
		}
		out.write(content, 0, content.length);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
