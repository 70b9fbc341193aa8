package CalriRex;

public class BinaryAttachment
        extends DataItem
{
    private String name;
    private byte data[];
    private boolean encoded;

    /**
     * A null name or array is stored as given. The constructor keeps the caller's array, while
     * setData goes through ByteArrays.copy.
     */
    public BinaryAttachment(String name, byte[] data, boolean encoded)
    {
        this.name = name;
        this.data = data;
        this.encoded = encoded;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    public boolean isEncoded()
    {
        return encoded;
    }

    public void setData(byte[] data)
    {
        this.data = ByteArrays.copy(data);
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return super.clone();
    }
}
