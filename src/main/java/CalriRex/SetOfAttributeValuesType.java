/*
 * ASN.1 set whose elements must all be AttributeValueType. encodeTo encodes each element into a
 * separate writer, wraps the result in this type's tag and writes the bytes raw to the target;
 * newElement supplies AttributeValueType as the element type.
 */
package CalriRex;

class SetOfAttributeValuesType extends Asn1SetBase
{

    public SetOfAttributeValuesType()
    {
        tag = 49;
    }

    @Override
    public void encodeTo(Asn1Writer writer)
        throws CodedException
    {
        Asn1Writer content = new Asn1Writer();
        for (int i = 0; i < elements.size(); i++)
        {
            // A foreign element throws before anything reaches the target writer.
            if (!(elements.get(i) instanceof AttributeValueType))
            {
                throw new CodedException(222, "Type validation error in SetOfAttributeValues.");
            }
            ((AttributeValueType)elements.get(i)).encodeTo(content);
        }

        content.wrapWithTag(tag);
        writer.writeRaw(content.toByteArray());
    }

    @Override
    protected Asn1Element newElement()
    {
        return new AttributeValueType();
    }
}
