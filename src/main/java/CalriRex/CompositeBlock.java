/*
 * Holds three EncodedValue parts that are encoded in order into a temporary buffer, which is
 * wrapped with the tag and appended to the caller's buffer. Decoding reads the parts in the same
 * order and stops at the first part not marked present. Only when all three are present are the
 * remaining bytes passed to decodeContent.
 */
package CalriRex;

class CompositeBlock extends EncodedElement
{

	public CompositeBlock()
	{
		firstPart = new EncodedValue();
		secondPart = new EncodedValue();
		thirdPart = new EncodedValue();
		tag = 48;
	}

	@Override
	public void encode(EncodingBuffer buffer)
			throws ComponentException
	{
		// Encoding into a separate buffer first lets wrap put the tag around the complete contents
		// of all three parts.
		EncodingBuffer block = new EncodingBuffer();
		firstPart.encode(block);
		secondPart.encode(block);
		thirdPart.encode(block);
		block.wrap(tag);
		buffer.append(block.toByteArray());
	}

	@Override
	protected int decode(byte buffer[], int offset)
	{
		offset = firstPart.decodeAt(buffer, offset);
		if (!firstPart.present)
			return offset;
		offset = secondPart.decodeAt(buffer, offset);
		if (!secondPart.present)
			return offset;
		offset = thirdPart.decodeAt(buffer, offset);
		if (!thirdPart.present)
			return offset;
		else
			return decodeContent(buffer, offset);
	}

	EncodedValue firstPart;
	EncodedValue secondPart;
	EncodedValue thirdPart;
}
