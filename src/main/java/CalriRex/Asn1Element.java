/*
 * Lets SET OF element types write DER through encodeTo: encode has each element write into its own
 * Asn1Writer and then appends the finished bytes.
 */
package CalriRex;

/**
 * The DER element under the names the SET OF types use.
 */
abstract class Asn1Element extends EncodedElement
{

    public abstract void encodeTo(Asn1Writer writer);

    @Override
    public void encode(EncodingBuffer buffer)
    {
        Asn1Writer own = new Asn1Writer();
        encodeTo(own);
        buffer.append(own.toByteArray());
    }
}
