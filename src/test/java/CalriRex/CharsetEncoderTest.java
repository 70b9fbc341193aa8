/*
 * Checks CharsetEncoder's header handling mostly as round trips. Text put into encoded words by
 * encodeHeaderWith must come back unchanged through decodeEncodedWords, and folding must keep
 * every line within the limit it was given. Other cases pin decoding of hand-written words, the
 * switch to ISO-2022-JP, folding around a word that cannot be broken, and how a Content-Type's
 * charset is taken. The timeouts turn a call that loops into a failure.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CharsetEncoderTest
{
    @Test
    public void foldsNonAsciiWithinLimitAndDecodesBack()
    {
        String text = "Grüße aus Köln und schöne Grüße an alle Freunde in der Stadt, bis bald!";
        String header = new CharsetEncoder(false).encodeHeaderWith("Subject: ", text, 76);
        // Folded lines are joined by CRLF, so splitting on it gives the physical lines; the text
        // is too long for 76 characters to hold it on one.
        String[] lines = header.split("\r\n");
        assertTrue(lines.length > 1);
        for (String line : lines)
            assertTrue(line, line.length() <= 76);
        assertTrue(header.startsWith("Subject: =?UTF-8?B?"));
        // The decoded header must equal the prefix plus the original text, so nothing of the
        // folding may remain.
        assertEquals("Subject: " + text, CharsetEncoder.decodeEncodedWords(header));
    }

    @Test
    public void mode1EncodesInIso2022Jp()
    {
        CharsetEncoder encoder = new CharsetEncoder(false);
        // Mode 1 makes the encoded words use ISO-2022-JP.
        encoder.setMode(1);
        String header = encoder.encodeHeaderWith("", "日本語のテキスト", 76);
        assertTrue(header, header.startsWith("=?ISO-2022-JP?B?"));
        assertEquals("日本語のテキスト", CharsetEncoder.decodeEncodedWords(header));
    }

    @Test
    public void decodesQWordsAndRawIso2022JpRuns()
    {
        // text around the words, and whitespace between two words, as RFC 2047 gives them
        assertEquals("André Pirard <a@b> and Café",
            CharsetEncoder.decodeEncodedWords("=?ISO-8859-1?Q?Andr=E9_Pirard?= <a@b> and =?UTF-8?Q?Caf?=  =?UTF-8?B?w6k=?="));
        // The ISO-2022-JP bytes are carried as ISO-8859-1 characters, one char per byte; decoding
        // must turn that run back into the Japanese text and leave "Re: " and " end" as they are.
        String jis = new String("日本".getBytes(java.nio.charset.Charset.forName("ISO-2022-JP")),
            StandardCharsets.ISO_8859_1);
        assertEquals("Re: 日本 end", CharsetEncoder.decodeEncodedWords("Re: " + jis + " end"));
    }

    @Test(timeout = 5000)
    public void wordLongerThanLimitIsLeftLong()
    {
        // A single 100-character word, with no space to break at.
        String word = new String(new char[100]).replace('\0', 'a');
        assertEquals(word, CharsetEncoder.foldHeader("", word, 76, ""));
        // With a prefix, the long word moves to its own continuation line: the space after "To:"
        // becomes CRLF and a space, and the word stays whole.
        assertEquals("To:\r\n " + word + "\r\n b", CharsetEncoder.foldHeader("To: ", word + " b", 76, ""));
    }

    @Test(timeout = 5000, expected = EncodingException.class)
    public void unknownCharsetFailsInsteadOfLooping()
    {
        CharsetEncoder encoder = new CharsetEncoder(false);
        encoder.setSecondaryCharset("x-no-such-charset");
        // The timeout catches a hang, and the test wants EncodingException instead.
        encoder.encodeHeaderWith("", "Grüße", 76);
    }

    @Test
    public void charsetFromContentTypeOnlyOnceACharsetIsSet()
    {
        CharsetEncoder encoder = new CharsetEncoder(false);
        encoder.setCharsetFromContentType("text/plain; charset=utf-8");
        // With the default mode the Content-Type's charset is not taken.
        assertEquals("", encoder.getCharset());
        encoder.setMode(1);
        encoder.setCharsetFromContentType("text/plain; charset=\"iso-8859-1\"; format=flowed");
        // After setMode(1) it is taken, without its quotes and without the parameters that follow
        // it.
        assertEquals("iso-8859-1", encoder.getCharset());
    }

    @Test
    public void stuffDotsDoublesLeadingDots()
    {
        ByteBuilder in = new ByteBuilder().append(".a\n.b\nc.");
        // Only dots at line starts, the first line included, are doubled; the dot at the end of
        // "c." is left alone.
        assertEquals("..a\n..b\nc.", CharsetEncoder.stuffDots(in).toString());
    }
}
