/*
 * Builds byte sequences in a growing array. count is the number of bytes in use, and everything
 * past it is spare capacity. The set methods reset count and refill the array, while range, tail
 * and toByteArray hand out copies bounded by count.
 */
package CalriRex;

/**
 * A growing byte array. Text is appended in the builder's charset; an empty charset stores one
 * byte per char (see CharsetBase.getBytes). Appends return the builder so they can be chained.
 */
class ByteBuilder
{
    protected byte[] data = new byte[64];
    protected int count;
    private String charset = "";

    void setCharset(String charset)
    {
        // A null charset is stored as empty, so text falls back to one byte per char.
        this.charset = (charset == null) ? "" : charset;
    }

    void setEncoding(String charset)
    {
        setCharset(charset);
    }

    private void ensure(int extra)
    {
        if (count + extra > data.length)
        {
            // The array doubles, or grows to exactly what is needed if that is more: with count
            // 60, adding 10 bytes to a 64-byte array gives 128 bytes.
            byte[] bigger = new byte[Math.max(data.length * 2, count + extra)];
            System.arraycopy(data, 0, bigger, 0, count);
            data = bigger;
        }
    }

    ByteBuilder append(byte b)
    {
        ensure(1);
        data[count++] = b;
        return this;
    }

    ByteBuilder append(byte[] bytes)
    {
        return append(bytes, 0, bytes.length);
    }

    ByteBuilder append(byte[] bytes, int offset, int length)
    {
        ensure(length);
        System.arraycopy(bytes, offset, data, count, length);
        count += length;
        return this;
    }

    // start inclusive, end exclusive
    ByteBuilder appendRange(byte[] bytes, int start, int end)
    {
        return append(bytes, start, end - start);
    }

    ByteBuilder append(String s)
    {
        return append(CharsetBase.getBytes(s, charset));
    }

    // Eight bytes, most significant first.
    ByteBuilder appendLong(long value)
    {
        return append(CharsetBase.toBytes(value, 8));
    }

    ByteBuilder set(byte[] bytes)
    {
        count = 0;
        return append(bytes);
    }

    void setBytes(byte[] bytes)
    {
        set(bytes);
    }

    void setString(String s)
    {
        // Replaces the contents with s encoded in the builder's charset.
        count = 0;
        append(s);
    }

    // Keeps the first length bytes of data.
    void setData(byte[] bytes, int length)
    {
        count = 0;
        append(bytes, 0, length);
    }

    void clear()
    {
        count = 0;
    }

    int length()
    {
        return count;
    }

    byte byteAt(int index)
    {
        // Checked against count, not against the array, so spare capacity never reads as data.
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("Index " + index + ", length " + count);
        return data[index];
    }

    int indexOf(byte[] pattern)
    {
        return indexOf(pattern, 0);
    }

    int indexOf(byte[] pattern, int from)
    {
        // A negative from counts as 0, and an empty pattern matches at the first index tried.
        for (int i = Math.max(from, 0); i + pattern.length <= count; i++)
        {
            if (matchesAt(pattern, i))
                return i;
        }
        return -1;
    }

    int lastIndexOf(byte[] pattern)
    {
        // Starts at the last position where the whole pattern fits and moves left; for "abcab" and
        // "ab" the result is 3.
        for (int i = count - pattern.length; i >= 0; i--)
        {
            if (matchesAt(pattern, i))
                return i;
        }
        return -1;
    }

    private boolean matchesAt(byte[] pattern, int at)
    {
        for (int j = 0; j < pattern.length; j++)
        {
            if (data[at + j] != pattern[j])
                return false;
        }
        return true;
    }

    // A copy of the bytes from start to end (exclusive).
    byte[] range(int start, int end)
    {
        // Returns a copy, so the caller may keep the result after the builder changes.
        if (start < 0 || end > count || start > end)
            throw new IndexOutOfBoundsException("Range " + start + ".." + end + ", length " + count);
        byte[] result = new byte[end - start];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }

    // A copy of the bytes from start to the end.
    byte[] tail(int start)
    {
        return range(start, count);
    }

    // The bytes from an offset in a stream's transfer buffer to its end.
    byte[] getBytesFrom(long offset)
    {
        return tail((int) offset);
    }

    // Keeps the first length bytes.
    ByteBuilder truncate(int length)
    {
        if (length < 0 || length > count)
            throw new IndexOutOfBoundsException("Length " + length + ", length " + count);
        // Only count shrinks; the array keeps its size, and old bytes stay until they are
        // overwritten.
        count = length;
        return this;
    }

    byte[] toByteArray()
    {
        return range(0, count);
    }

    byte[] toBytes()
    {
        return toByteArray();
    }

    // The bytes as text in the builder's charset.
    public String toString()
    {
        // With an empty charset every byte maps to one char, so toString and setString round-trip
        // any bytes.
        return CharsetBase.getString(toByteArray(), charset);
    }
}
