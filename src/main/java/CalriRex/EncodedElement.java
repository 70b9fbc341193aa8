/*
 * Decodes and encodes single DER elements of tag, length and content. decodeAt checks the tag
 * through acceptsTag, reads a short or long-form length, bounds it by the data and hands the
 * content to a subclass's decode. encode is left to subclasses, which write into an
 * EncodingBuffer.
 */
package CalriRex;

import java.util.Arrays;

/**
 * The base of the DER elements: a one-byte tag, whether the element was found when decoding, and
 * how it is written and read. Lengths are definite, in the short or the long form.
 */
abstract class EncodedElement
{

	int tag;
	/**
	 * Reset to false on each decodeAt, so a failed tag match marks an optional element absent.
	 */
	boolean present;
	// where the content of the element last read ends
	protected int contentEnd;

	public abstract void encode(EncodingBuffer buffer)
			throws ComponentException;

	/**
	 * Reads the element at offset. Where the tag there is not this element's, the element is
	 * absent and the offset comes back unchanged; otherwise decode reads the content and returns
	 * the offset it reached.
	 */
	public int decodeAt(byte buffer[], int offset)
	{
		present = false;
		int t = peekTag(buffer, offset);
		if (t < 0 || !acceptsTag(t))
			return offset;
		int pos = offset + 1;
		if (pos >= buffer.length)
			throw new AsnException(221, "No length after tag " + t + " at offset " + offset);
		// Long form example: bytes 82 01 2C give count 2 and length 0x012C, which is 300.
		int length = buffer[pos++] & 0xFF;
		if (length > 0x7F)
		{
			int count = length & 0x7F;
			// 0x80 is the indefinite form, which DER does not allow
			if (count == 0 || count > 4 || pos + count > buffer.length)
				throw new AsnException(221, "Bad length form at offset " + (offset + 1));
			length = 0;
			for (int i = 0; i < count; i++)
				length = (length << 8) | (buffer[pos++] & 0xFF);
		}
		// Four length bytes can overflow int into a negative, which this check also rejects.
		if (length < 0 || length > buffer.length - pos)
			throw new AsnException(221, "Length " + length + " of tag " + t + " runs past the data");
		tag = t;
		present = true;
		// contentEnd is absolute within the buffer, so subclasses compare their own offsets
		// against it.
		contentEnd = pos + length;
		// the parts of a constructed element are read from its own bytes, so none reads past it
		if ((t & 0x20) != 0 && contentEnd < buffer.length)
			buffer = Arrays.copyOf(buffer, contentEnd);
		return decode(buffer, pos);
	}

	protected boolean acceptsTag(int t)
	{
		return t == tag;
	}

	/**
	 * Reads the content, which starts at offset, and returns the offset past the element.
	 */
	protected abstract int decode(byte buffer[], int offset);

	/**
	 * Steps over what is left of the content.
	 */
	protected int decodeContent(byte buffer[], int offset)
	{
		// Throws when a subclass read past contentEnd; otherwise any unread remainder is skipped.
		if (offset > contentEnd)
			throw new AsnException(221, "The parts of tag " + tag + " run past its length");
		return contentEnd;
	}

	/**
	 * The tag at offset, or -1 past the end of the data.
	 */
	protected int peekTag(byte buffer[], int offset)
	{
		return offset < buffer.length ? buffer[offset] & 0xFF : -1;
	}
}
