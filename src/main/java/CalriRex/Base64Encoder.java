/*
 * Adapts CodecEngine for the header encoder: setData and getData use the decoded buffer,
 * setEncoded and getEncoded use the encoded one, and setEncoding selects the CodecEngine format.
 */
package CalriRex;

/**
 * The codec under the names the header encoder uses: the data is the decoded side, the encoded
 * side is the text form.
 */
class Base64Encoder extends CodecEngine
{
    Base64Encoder(Object owner, Object lock)
    {
        super(owner, lock);
    }

    void setEncoding(int format)
    {
        setFormat(format);
    }

    void setData(byte[] data)
    {
        setDecodedInput(data);
    }

    byte[] getData()
    {
        return getDecodedOutput();
    }

    void setEncoded(byte[] data)
    {
        setEncodedInput(data);
    }

    byte[] getEncoded()
    {
        return getEncodedOutput();
    }
}
