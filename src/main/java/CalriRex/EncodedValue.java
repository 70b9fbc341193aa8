/*
 * Holds any element verbatim: it accepts every tag and keeps the content bytes, so unknown parts
 * survive a decode and re-encode.
 */
package CalriRex;

import java.util.Arrays;

/**
 * Any element, kept as its tag and the bytes of its content.
 */
class EncodedValue extends EncodedElement
{

	public EncodedValue()
	{
	}

	public EncodedValue(int tag, byte value[])
	{
		this.tag = tag;
		this.value = value;
	}

	// a value never set writes nothing
	@Override
	public void encode(EncodingBuffer buffer)
	{
		if (value == null)
			return;
		EncodingBuffer own = new EncodingBuffer();
		own.append(value);
		own.wrap(tag);
		buffer.append(own.toByteArray());
	}

	@Override
	protected boolean acceptsTag(int t)
	{
		return true;
	}

	@Override
	protected int decode(byte buffer[], int offset)
	{
		// A copy, so the value outlives the decode buffer.
		value = Arrays.copyOfRange(buffer, offset, contentEnd);
		return contentEnd;
	}

	byte value[];
}
