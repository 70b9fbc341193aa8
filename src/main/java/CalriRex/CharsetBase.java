/*
 * Collects static conversions between text and bytes, plus small string helpers. Charset names go
 * through forName, which trims them and turns an unknown name into EncodingException. The UTF-8
 * methods replace malformed input instead of throwing. getBytes and getString pick ISO-8859-1 for
 * a null or empty name, so toBytes and ByteBuilder can treat chars and bytes one to one.
 */
package CalriRex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Byte and text helpers shared by the components. encode and decode take a charset name, and
 * without one use the default, UTF-8. getBytes and getString treat an empty charset as
 * ISO-8859-1, so that every byte maps to one char and back.
 */
class CharsetBase
{
    static final byte[] SPACE = { ' ' };
    static final byte[] TAB = { '\t' };
    static final byte[] CRLF = { '\r', '\n' };

    private static final Charset DEFAULT = StandardCharsets.UTF_8;

    static Charset forName(String charset)
        throws EncodingException
    {
        try
        {
            return Charset.forName(charset.trim());
        }
        catch (IllegalArgumentException e)
        {
            // covers both illegal and unsupported names
            throw new EncodingException("Unsupported charset: " + charset);
        }
    }

    static byte[] asciiBytes(String s)
    {
        // Chars outside ASCII become '?'.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String asciiString(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    static byte[] encode(String s)
    {
        return encodeDefault(s);
    }

    static byte[] encode(String s, String charset)
        throws EncodingException
    {
        return s.getBytes(forName(charset));
    }

    static byte[] encodeDefault(String s)
    {
        return s.getBytes(DEFAULT);
    }

    static String decode(byte[] bytes)
    {
        return decodeDefault(bytes);
    }

    static String decode(byte[] bytes, String charset)
        throws EncodingException
    {
        return decodeRange(bytes, 0, bytes.length, charset);
    }

    // end is exclusive
    static String decodeRange(byte[] bytes, int start, int end, String charset)
        throws EncodingException
    {
        return new String(bytes, start, end - start, forName(charset));
    }

    static String decodeDefault(byte[] bytes)
    {
        return new String(bytes, DEFAULT);
    }

    static String decodeDefaultRange(byte[] bytes, int start, int end)
    {
        return new String(bytes, start, end - start, DEFAULT);
    }

    static byte[] getBytes(String s, String charset)
        throws EncodingException
    {
        // In the ISO-8859-1 branch, chars above 0xFF become '?'.
        return isNullOrEmpty(charset) ? s.getBytes(StandardCharsets.ISO_8859_1) :
            encode(s, charset);
    }

    static String getString(byte[] bytes, String charset)
        throws EncodingException
    {
        return isNullOrEmpty(charset) ? new String(bytes, StandardCharsets.ISO_8859_1) :
            decode(bytes, charset);
    }

    // Names such as domain names: one byte per char.
    static byte[] toBytes(String s)
    {
        return getBytes(s, "");
    }

    // The low n bytes of value, most significant first.
    static byte[] toBytes(long value, int n)
    {
        byte[] bytes = new byte[n];
        for (int i = n - 1; i >= 0; i--)
        {
            // The cast keeps the low 8 bits, so toBytes(0x0102, 2) gives 01 02; an n above 8 adds
            // leading zeros.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    static String toText(Object value)
    {
        // Null becomes empty text, and byte arrays are read as UTF-8; anything else uses its
        // toString.
        if (value == null)
            return "";
        if (value instanceof byte[])
            return decodeDefault((byte[]) value);
        return value.toString();
    }

    static String[] split(String s, String separator, boolean trim)
    {
        return split(s, separator, trim, false);
    }

    /**
     * Splits at every occurrence of separator. keepEmpty keeps the empty tokens, so that "::1"
     * splits on ":" into "", "" and "1".
     */
    static String[] split(String s, String separator, boolean trim, boolean keepEmpty)
    {
        Vector tokens = new Vector();
        int start = 0;
        while (true)
        {
            int end = s.indexOf(separator, start);
            // The last token runs to the end of s, so a trailing separator gives an empty token
            // that only keepEmpty keeps.
            String token = (end == -1) ? s.substring(start) : s.substring(start, end);
            // Trimming happens before the emptiness test, so "a, ,b" split on "," with trim gives
            // "a" and "b".
            if (trim)
                token = token.trim();
            if (keepEmpty || token.length() > 0)
                tokens.addElement(token);
            if (end == -1)
                break;
            // Skips the whole separator, so separators longer than one char work.
            start = end + separator.length();
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    static int parseInt(String s)
    {
        // Surrounding whitespace is allowed; other bad text throws NumberFormatException.
        return Integer.parseInt(s.trim());
    }

    static String trim(String s)
    {
        // Null becomes empty text rather than an exception.
        return (s == null) ? "" : s.trim();
    }
}
