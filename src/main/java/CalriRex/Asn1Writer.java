/*
 * Renames EncodingBuffer's append and wrap for the SET OF encoders.
 */
package CalriRex;

/**
 * The DER writer under the names the SET OF types use.
 */
class Asn1Writer extends EncodingBuffer
{

    public void writeRaw(byte bytes[])
    {
        append(bytes);
    }

    public void wrapWithTag(int tag)
    {
        wrap(tag);
    }
}
