/*
 * Keeps any DER element verbatim: decoding accepts every tag, skips past the content without
 * parsing it and stores the full encoding, which encoding then writes back unchanged.
 */
package CalriRex;

import java.util.Arrays;

/**
 * One attribute value of any type, kept whole: its tag, length and content as they were read.
 */
class AttributeValueType extends Asn1Element
{

    byte encoded[];

    @Override
    public void encodeTo(Asn1Writer writer)
    {
        // When nothing was read, nothing is written.
        if (encoded != null)
        {
            writer.writeRaw(encoded);
        }
    }

    @Override
    public int decodeAt(byte buffer[], int offset)
    {
        int end = super.decodeAt(buffer, offset);
        if (present)
        {
            // The copy starts at offset, not at the content start, so it includes the tag and
            // length bytes.
            encoded = Arrays.copyOfRange(buffer, offset, end);
        }
        return end;
    }

    @Override
    protected boolean acceptsTag(int t)
    {
        return true;
    }

    @Override
    protected int decode(byte buffer[], int offset)
    {
        return contentEnd;
    }
}
