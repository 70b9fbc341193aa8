/*
 * Abstract contract for storing a long in a byte range and reading it back.
 */
package CalriRex;

abstract class ByteBlockCodec
{

    public ByteBlockCodec()
    {
    }

    public abstract void writeBlock(long value, byte buffer[], int offset, int length);

    public abstract long readBlock(byte buffer[], int offset, int length);
}
