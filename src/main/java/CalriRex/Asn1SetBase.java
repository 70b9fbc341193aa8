/*
 * Decodes a SET OF by reading elements back to back until the content end, each through a fresh
 * element from newElement.
 */
package CalriRex;

import java.util.Vector;

/**
 * SET OF: its elements, each read as the element newElement gives.
 */
abstract class Asn1SetBase extends Asn1Element
{

    Vector<EncodedElement> elements = new Vector<EncodedElement>();

    protected abstract Asn1Element newElement();

    @Override
    protected int decode(byte buffer[], int offset)
    {
        // Cleared first, so decoding twice does not keep the elements of the earlier read.
        elements.clear();
        while (offset < contentEnd)
        {
            Asn1Element element = newElement();
            offset = element.decodeAt(buffer, offset);
            // An element of a type newElement's element does not accept leaves present false, and
            // that stops the whole set with code 222.
            if (!element.present)
            {
                throw new AsnException(222, "Element of another type in SET OF at offset " + offset);
            }
            elements.add(element);
        }
        return decodeContent(buffer, offset);
    }
}
