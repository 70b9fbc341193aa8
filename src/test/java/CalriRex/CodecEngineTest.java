/*
 * Tests encoding and decoding through CodecEngine and Base64Encoder, plus HeaderParams parsing.
 * The run helper sets the format, puts the input as bytes on the decoded or encoded side, runs
 * encode or decode and returns the other side as a string. An engine keeps its settings between
 * calls, so line wrapping set once applies to every later run.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class CodecEngineTest
{
    private static String run(CodecEngine codec, int format, boolean encode, String input)
    {
        codec.setFormat(format);
        if (encode)
        {
            codec.setDecodedInput(CharsetBase.toBytes(input));
            codec.encode();
            return CharsetBase.getString(codec.getEncodedOutput(), "");
        }
        codec.setEncodedInput(CharsetBase.toBytes(input));
        codec.decode();
        return CharsetBase.getString(codec.getDecodedOutput(), "");
    }

    @Test
    public void base64WrapsOnlyWhenAsked()
    {
        CodecEngine codec = new CodecEngine(null, new Object());
        String data = new String(new char[60]).replace('\0', 'x');
        // 60 bytes make 20 groups of three, each group becoming four characters, so 80 characters
        // come out.
        String flat = run(codec, 1, true, data);
        assertEquals(80, flat.length());
        codec.setLineWrapping(true);
        String wrapped = run(codec, 1, true, data);
        // Wrapping inserts CRLF after the 76th character, and decoding the wrapped text still
        // gives the data back.
        assertEquals(flat.substring(0, 76) + "\r\n" + flat.substring(76), wrapped);
        assertEquals(data, run(codec, 1, false, wrapped));
    }

    @Test
    public void strictDecodeRejectsWhatLenientSkips()
    {
        Base64Encoder codec = new Base64Encoder(null, new Object());
        codec.setEncoding(2);
        codec.setEncoded(CharsetBase.toBytes("a=3Db=\r\nc=ZZ"));
        // decode(1) is lenient: =3D becomes '=', the '=' before CRLF removes that line break, and
        // the malformed =ZZ is copied as it stands.
        codec.decode(1);
        assertEquals("a=bc=ZZ", CharsetBase.getString(codec.getData(), ""));
        try
        {
            // The plain decode() rejects the same input.
            codec.decode();
            fail();
        }
        catch (EncodingException expected)
        {
        }
        try
        {
            // '*' is not a base64 character, so format 1 throws.
            run(codec, 1, false, "QU*J");
            fail();
        }
        catch (EncodingException expected)
        {
        }
        try
        {
            run(codec, 6, false, "00");
            fail();
        }
        catch (EncodingException expected)
        {
        }
    }

    @Test
    public void headerParamsKeepQuotedSeparatorsAndEscapes()
    {
        Vector params = HeaderParams.parse("Qop=\"auth,auth-int\", realm=\"a\\\"b\" ,stale", ',');
        // Names match ignoring case, and the comma inside the quotes does not split the value.
        assertEquals("auth,auth-int", HeaderParams.getValue(params, "qop"));
        // The backslash escape is removed from the quoted value.
        assertEquals("a\"b", HeaderParams.getValue(params, "realm"));
        // A name with no value and a name that is absent both give an empty string.
        assertEquals("", HeaderParams.getValue(params, "stale"));
        assertEquals("", HeaderParams.getValue(params, "nonce"));
    }
}
