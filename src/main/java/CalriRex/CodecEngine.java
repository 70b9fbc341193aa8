/*
 * Converts one byte array at a time between a decoded and an encoded buffer, both kept on the
 * engine. A caller sets the format and an input, calls encode or decode, and reads the other
 * buffer. The conversions run under the lock, so engines given the same lock never convert at the
 * same time. An unsupported direction or bad input fails with EncodingException.
 */
package CalriRex;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The codec. encode turns the decoded input into the encoded output, decode the other way.
 * Formats: 1 base64, 2 quoted-printable (decode only), 6 MD5 (encode only: the digest),
 * 8 lower-case hex.
 */
class CodecEngine
{
    static final int BASE64 = 1;
    static final int QUOTED_PRINTABLE = 2;
    static final int MD5 = 6;
    static final int HEX = 8;

    private static final char[] BASE64_CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    // MIME's line limit for base64 text
    private static final int LINE_LENGTH = 76;

    private final Object lock;
    /**
     * The format starts as base64, and both buffers start empty rather than null.
     */
    private int format = BASE64;
    private boolean lineWrapping;
    private byte[] decoded = new byte[0];
    private byte[] encoded = new byte[0];

    /**
     * The owner is unused, as for the other components. Work on one engine is serialized on
     * lock, since it keeps its input and output between calls.
     */
    CodecEngine(Object owner, Object lock)
    {
        // Without a lock given, the engine locks on an object of its own.
        this.lock = (lock == null) ? new Object() : lock;
    }

    void setFormat(int format)
    {
        this.format = format;
    }

    // Base64 output broken into CRLF lines of 76 chars. Off by default: SASL messages are one line.
    void setLineWrapping(boolean wrap)
    {
        lineWrapping = wrap;
    }

    void setDecodedInput(byte[] data)
    {
        // The array is kept as given, not copied, and each output array is returned the same way.
        decoded = data;
    }

    void setEncodedInput(byte[] data)
    {
        encoded = data;
    }

    byte[] getDecodedOutput()
    {
        return decoded;
    }

    byte[] getEncodedOutput()
    {
        return encoded;
    }

    void encode()
        throws EncodingException
    {
        synchronized (lock)
        {
            // Quoted-printable has no encoder here, so it falls to the default error.
            switch (format)
            {
            case BASE64:
                encoded = encodeBase64(decoded);
                break;
            case MD5:
                encoded = md5(decoded);
                break;
            case HEX:
                encoded = encodeHex(decoded);
                break;
            default:
                throw new EncodingException("Format " + format + " cannot be encoded.");
            }
        }
    }

    void decode()
        throws EncodingException
    {
        // Strict, because only a lenient value of 1 tolerates bad input.
        decode(0);
    }

    /**
     * With lenient 1, what the format cannot read is skipped (base64) or kept as it is
     * (quoted-printable), as mail readers do with damaged headers; with 0 it fails.
     */
    void decode(int lenient)
        throws EncodingException
    {
        synchronized (lock)
        {
            switch (format)
            {
            case BASE64:
                decoded = decodeBase64(encoded, lenient == 1);
                break;
            case QUOTED_PRINTABLE:
                decoded = decodeQuotedPrintable(encoded, lenient == 1);
                break;
            case HEX:
                decoded = decodeHex(encoded);
                break;
            default:
                throw new EncodingException("Format " + format + " cannot be decoded.");
            }
        }
    }

    private byte[] encodeBase64(byte[] in)
    {
        StringBuilder out = new StringBuilder();
        int lineStart = 0;
        for (int i = 0; i < in.length; i += 3)
        {
            // n is the number of input bytes in this group: 3, or 1 to 3 in the last group.
            int n = Math.min(3, in.length - i);
            int bits = (in[i] & 0xff) << 16;
            if (n > 1) bits |= (in[i + 1] & 0xff) << 8;
            if (n > 2) bits |= in[i + 2] & 0xff;
            // The check comes before each group, so lines hold whole groups; 76 is a multiple of
            // 4, so every full line is exactly 76 chars, and no line break ends the text.
            if (lineWrapping && out.length() - lineStart >= LINE_LENGTH)
            {
                out.append("\r\n");
                lineStart = out.length();
            }
            out.append(BASE64_CHARS[(bits >> 18) & 63]);
            out.append(BASE64_CHARS[(bits >> 12) & 63]);
            // Missing bytes become '=': "Ma" gives bits 0x4D6100 and the text "TWE=".
            out.append(n > 1 ? BASE64_CHARS[(bits >> 6) & 63] : '=');
            out.append(n > 2 ? BASE64_CHARS[bits & 63] : '=');
        }
        // Base64 text is pure ASCII, so this conversion loses nothing.
        return CharsetBase.asciiBytes(out.toString());
    }

    private static byte[] decodeBase64(byte[] in, boolean lenient)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int n = 0;
        for (int i = 0; i < in.length; i++)
        {
            int c = in[i];
            // Padding ends the data, so anything after the first '=' is ignored.
            if (c == '=')
                break;
            int v = base64Value(c);
            if (v < 0)
            {
                // Whitespace is always skipped, so wrapped text decodes in either mode.
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || lenient)
                    continue;
                throw new EncodingException("Invalid base64 character at " + i + ".");
            }
            bits = (bits << 6) | v;
            if (++n == 4)
            {
                // ByteArrayOutputStream.write keeps only the low 8 bits, so no masking is needed.
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = 0;
                n = 0;
            }
        }
        // A last group of 2 or 3 chars carries 1 or 2 bytes.
        if (n == 2)
        {
            out.write(bits >> 4);
        }
        else if (n == 3)
        {
            // "TWE" leaves 18 bits; shifting by 10 and by 2 gives the bytes 0x4D and 0x61.
            out.write(bits >> 10);
            out.write(bits >> 2);
        }
        else if (n == 1 && !lenient)
        {
            // One leftover char carries only 6 bits, too few for a byte; in lenient mode it is
            // dropped instead.
            throw new EncodingException("Truncated base64 data.");
        }
        return out.toByteArray();
    }

    private static int base64Value(int c)
    {
        // Signed bytes above 0x7F arrive negative and fall through to -1.
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        return -1;
    }

    // "=XX" is a byte, "=" before a line break is a soft break and is dropped with it.
    private static byte[] decodeQuotedPrintable(byte[] in, boolean lenient)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++)
        {
            if (in[i] != '=')
            {
                out.write(in[i]);
                continue;
            }
            // A soft break may end in a bare LF or in CRLF.
            if (i + 1 < in.length && in[i + 1] == '\n')
            {
                i += 1;
                continue;
            }
            if (i + 2 < in.length && in[i + 1] == '\r' && in[i + 2] == '\n')
            {
                i += 2;
                continue;
            }
            // Character.digit accepts either case, so "=3d" and "=3D" both give '='.
            int hi = (i + 2 < in.length) ? Character.digit(in[i + 1], 16) : -1;
            int lo = (i + 2 < in.length) ? Character.digit(in[i + 2], 16) : -1;
            if (hi < 0 || lo < 0)
            {
                if (!lenient)
                    throw new EncodingException("Invalid quoted-printable escape at " + i + ".");
                // In lenient mode only the '=' is written here, and the two chars after it are
                // then copied as ordinary bytes.
                out.write('=');
                continue;
            }
            out.write((hi << 4) | lo);
            i += 2;
        }
        return out.toByteArray();
    }

    private static byte[] encodeHex(byte[] in)
    {
        byte[] out = new byte[in.length * 2];
        for (int i = 0; i < in.length; i++)
        {
            // Masking after the shift undoes sign extension, so 0xAB gives "ab".
            out[2 * i] = (byte) HEX_CHARS[(in[i] >> 4) & 15];
            out[2 * i + 1] = (byte) HEX_CHARS[in[i] & 15];
        }
        return out;
    }

    private static byte[] decodeHex(byte[] in)
    {
        // Odd lengths fail before any output is built.
        if (in.length % 2 != 0)
            throw new EncodingException("Hex data of odd length.");
        byte[] out = new byte[in.length / 2];
        for (int i = 0; i < out.length; i++)
        {
            int hi = Character.digit(in[2 * i], 16);
            int lo = Character.digit(in[2 * i + 1], 16);
            if (hi < 0 || lo < 0)
                throw new EncodingException("Invalid hex character at " + (2 * i) + ".");
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static byte[] md5(byte[] in)
    {
        try
        {
            // The result is the 16-byte digest, not text.
            return MessageDigest.getInstance("MD5").digest(in);
        }
        catch (NoSuchAlgorithmException e)
        {
            // every Java platform must provide MD5
            throw new EncodingException("MD5 is not available.");
        }
    }
}
