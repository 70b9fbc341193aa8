/*
 * Encodes message header text into RFC 2047 encoded words with line folding, decodes such words
 * and raw ISO-2022-JP runs back into text, and chooses charsets for converting bytes. A mode (0
 * plain, 1 Japanese) sets a primary charset, used for decoding, and a secondary charset, used for
 * encoding. setMode, reset, the setters and setCharsetFromContentType all change that shared
 * state. foldHeader splits its input into runs by charset and passes each run to
 * appendEncodedWords. That method writes plain words or base64 words through appendFolded, which
 * keeps lines near the byte limit.
 */
package CalriRex;

class CharsetEncoder extends CharsetBase {

    private static java.util.Vector charsetNames = new java.util.Vector();

    private java.util.Vector charsetList = new java.util.Vector();

    private int mode;

    private String charset;

    private String secondaryCharset;

    static
    {
        charsetNames.addElement("");
        charsetNames.addElement("US-ASCII");
    }

    /**
     * With useLocale false, setMode is never called, so mode is 0, both charsets stay null and
     * charsetList stays empty, unlike setMode(0), which fills the list.
     */
    public CharsetEncoder( boolean useLocale)
    {
        if ( useLocale)
        {
            java.util.Locale locale = java.util.Locale.getDefault();
            if ( locale.equals( java.util.Locale.JAPAN) ||
                 locale.equals( java.util.Locale.JAPANESE))
            {
                setMode(1);
            }
            else
            {
                setMode(0);
            }
        }
    }


    public CharsetEncoder()
    {
        this(true);
    }


    void setMode(int  m)
    {
        // Out-of-range values fall back to 0, so setMode(5) acts as setMode(0).
        mode = ((m >= 0) && (m < 2)) ? m : 0;
        charsetList = new java.util.Vector();

        switch (mode)
        {
        case 0:
            // A null charset makes setCharsetFromContentType ignore content types; mode 1 sets it
            // to "" instead, so a content-type charset can be adopted later while decoding still
            // uses the default.
            charset = null;
            secondaryCharset = null;

            charsetList.addElement("");
            charsetList.addElement("US-ASCII");
            break;
        case 1:
            secondaryCharset = "ISO-2022-JP";
            charset = "";

            charsetList.addElement("");
            charsetList.addElement("US-ASCII");
            charsetList.addElement("ISO-2022-JP");
            break;
        }
    }

    int getMode()
    {
        return mode;
    }

    void reset()
    {
        // Running setMode again discards any charsets set through the setters or a content type.
        setMode(mode);
    }

    String getFullCharset()
    {
        // Joins as primary/secondary and drops the secondary when it is empty or equals the
        // primary: "UTF-8" with "ISO-2022-JP" gives "UTF-8/ISO-2022-JP", and "" with "ISO-2022-JP"
        // gives "ISO-2022-JP".
        String ret = (charset == null) ? "" : charset;
        if (secondaryCharset != null && secondaryCharset.length() > 0)
        {
            if (!ret.equals(secondaryCharset))
            {
                if (ret.length() > 0) ret += "/";
                ret += secondaryCharset;
            }
        }
        return ret;
    }

    void setFullCharset(String fc)
    {
        // Reverses getFullCharset: "A/B" sets A and B, while a value without a slash sets both to
        // that value, so "A" round-trips as "A"; null acts as "" for both.
        if (fc == null) fc = "";
        int slash = fc.indexOf("/");
        charset = (slash == -1) ? fc : fc.substring(0, slash);
        secondaryCharset = (slash == -1) ? fc : fc.substring(slash + 1);
    }

    String getCharset()
    {
        return (charset == null) ? "" : charset;
    }

    void setCharset(String charset)
    {
        // Unlike setSecondaryCharset, this stores null as is, which also turns
        // setCharsetFromContentType off.
        this.charset = charset;
    }

    void setSecondaryCharset(String charset)
    {
        this.secondaryCharset = (charset == null) ? "" : charset;
    }

    String getSecondaryCharset()
    {
        return (secondaryCharset == null) ? "" : secondaryCharset;
    }

    private static String charsetForChar(char ch)
    {
        // The mask is nonzero for any char at or above 0x80, so 'a' (0x61) yields "" and 'é'
        // (0xE9) yields "UTF-8".
        return ((ch & 0xFF80) != 0) ? "UTF-8" : "";
    }

    String encodeHeader( String value, int pad)
    {
        // Passes no wrap prefix and no secondary charset, so non-ASCII runs are encoded as UTF-8.
        return foldHeader("", value, pad, "");
    }

    String encodeHeaderWith( String wrap, String value, int pad)
    {
        // wrap is written unencoded before the value, and non-ASCII runs use the secondary charset
        // when one is set.
        return foldHeader(wrap, value, pad,
            (secondaryCharset == null) ? "" : secondaryCharset);
    }

    // Appends the bytes and, when the line limit is exceeded, folds the line
    // at the last whitespace unless only whitespace precedes it on this line.
    private static int appendFolded(ByteBuilder w, byte[] newBytes, int lineBytes, int lineByteLimit)
    {
        // Example with limit 10: appending " defghij" to "abc" gives 11 bytes. The last space is
        // at index 3 and the 'c' before it is not whitespace, so the builder becomes "abc", CRLF,
        // " defghij", and 8 is returned as the new line length. The whitespace stays at the start
        // of the continuation line, so removing the CRLF restores the text.
        w.append(newBytes);

        lineBytes += newBytes.length;
        if (lineBytes > lineByteLimit)
        {
            int s = Math.max(w.lastIndexOf(SPACE), w.lastIndexOf(TAB));
            // With no whitespace after the start there is nowhere to fold: the line is left long.
            if (s <= 0) return lineBytes;

            // Scans back from just before the fold point. Reaching a line break first means only
            // whitespace precedes the fold point on this line, and folding there would leave a
            // line of nothing but whitespace.
            for (int i = s - 1; i > 0; i--)
            {
                byte ch = w.byteAt(i);
                if (ch == '\n' || ch == '\r')
                {
                    return lineBytes;
                }
                else if (!(ch == ' ' || ch == '\t'))
                {
                    break;
                }
            }

            byte[] pushedBytes = w.tail(s);
            w.truncate(s).append(CRLF).append(pushedBytes);
            lineBytes = pushedBytes.length;
        }
        return lineBytes;
    }

    private static void appendEncodedWords( ByteBuilder w, String s,
        String charset, String prevCharset, int lineByteLimit)
    {
        // lastIndexOf gives -1 when there is no CRLF, which makes lineStart 1, so it is reset to
        // 0; lineBytes is then the length of the line being continued.
        int lineStart = w.lastIndexOf(CRLF) + 2;
        if (lineStart == 1) lineStart = 0;
        int lineBytes = w.length() - lineStart;

        // Plain text is cut so that each word carries its leading whitespace: "ab cd" is appended
        // as "ab" and then " cd", so any fold lands just before a whitespace char.
        if ((charset.equals("")) || (charset.equals("US-ASCII")))
        {
            StringBuffer word = new StringBuffer();
            for (int i = 0; i < s.length(); i++)
            {
                char ch = s.charAt(i);
                if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
                {
                    lineBytes = appendFolded(w, asciiBytes(word.toString()), lineBytes, lineByteLimit);
                    word = new StringBuffer(ch + "");
                }
                else
                {
                    word.append(ch);
                }
            }
            lineBytes = appendFolded(w, asciiBytes(word.toString()), lineBytes, lineByteLimit);
            return;
        }

        ByteBuilder bbuf = new ByteBuilder();
        Base64Encoder base64 = new Base64Encoder(null, new Object());
        base64.setEncoding(CodecEngine.BASE64);
        // With wrapping off, the base64 output is one unbroken string, and line breaks come only
        // from the CRLFs added below.
        base64.setLineWrapping(false);

        int i = 0;

        // After plain text, a leading space or tab is written unencoded to separate the two. After
        // another encoded word, the run instead starts with a space in bbuf; decodeEncodedWords
        // drops whitespace between adjacent encoded words, so that space disappears when decoding.
        if (prevCharset.equals(""))
        {
            char ch = s.charAt(i);
            if (ch == ' ' || ch == '\t')
            {
                i++;
                lineBytes = appendFolded(w, new byte[] { (byte)ch}, lineBytes, lineByteLimit);
            }
        }
        else
        {
            bbuf.set(SPACE);
        }

        // RFC 2047 "B" encoded words: =?charset?B?...?=
        byte[] base64Start = asciiBytes("=?" + charset + "?B?");
        byte[] base64End = asciiBytes("?=");
        // Sets the raw-byte budget per word. With limit 76 and charset "UTF-8", the delimiters
        // take 10 + 2 bytes, so ((76 - 4) - 12) * 3 / 4 = 45, since base64 turns every 3 input
        // bytes into 4 output bytes.
        int byteLimit = (((lineByteLimit - 4) -
            (base64Start.length + base64End.length)) * 3) / 4;

        while (i < s.length())
        {
            try
            {
                int maxBytes = byteLimit - lineBytes;
                // When fewer than 16 bytes remain, the budget is measured from the last
                // whitespace, where appendFolded will fold. If that still leaves fewer than 16, a
                // whole fresh line minus one byte is assumed.
                if (maxBytes < 16)
                {
                    int ws = Math.max(w.lastIndexOf(SPACE), w.lastIndexOf(TAB));
                    maxBytes = byteLimit - (w.length() - ws);
                }
                if (maxBytes < 16)
                {
                    maxBytes = byteLimit - 1;
                }
                // maxBytes 45 gives (45 * 3 / 4) / 2 = 33 / 2 = 16 chars. If that reaches past the
                // end, the word takes the rest of the string; otherwise it takes 2 fewer, so 14
                // chars.
                int maxChars = (maxBytes * 3 / 4) / 2;
                int endIndex = i + maxChars;
                if (endIndex > s.length())
                    endIndex = s.length();
                else endIndex -= 2;
                base64.setData(encode(s.substring(i, endIndex), charset));
                base64.encode();

                byte[] word = base64.getEncoded();
                bbuf.append(base64Start, 0, base64Start.length);
                bbuf.append(word, 0, word.length);
                bbuf.append(base64End, 0, base64End.length);
                // A CRLF follows every word except the last, and bbuf restarts with a space, so
                // each further word opens a continuation line with whitespace.
                if(endIndex < s.length())
                    bbuf.append(CRLF, 0, CRLF.length);
                lineBytes = appendFolded(w, bbuf.toByteArray(), lineBytes, byteLimit);
                i = endIndex;
                bbuf.set(SPACE);
            }
            catch (Exception e)
            {
                // An unknown charset or a limit too small for a word would otherwise loop forever.
                throw new EncodingException(e.toString());
            }
        }
    }

    /**
     * quoteAccum holds finished words waiting to be written in targetCharset, wordAccum holds the
     * current word with its leading whitespace, and encodedCharset holds the charset of what was
     * last written, passed on as prevCharset. targetCharset only moves from "" to a non-empty
     * charset, and returns to "" only at an unescaped quote. So everything from the word holding
     * the first non-ASCII char up to the next quote or the end is encoded.
     */
    public static String foldHeader(String wrap, String s, int lineByteLimit,
        String secondaryCharset)
    {
        ByteBuilder w = new ByteBuilder();
        w.append(wrap);

        String quoteAccum = "";

        String wordAccum = "";
        String lastCharset = "";
        String targetCharset = "";
        String encodedCharset = "";
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            // Line breaks become spaces, so any folding already in the input is discarded and
            // redone.
            if (ch == '\r' || ch == '\n')
            {
                ch = ' ';
            }

            if (ch == ' ' || ch == '\t')
            {
                quoteAccum += wordAccum;
                wordAccum = ch + "";

                // Whitespace ends a word; clearing lastCharset makes the charset of the next char
                // be checked again.
                lastCharset = "";
            }
            else if (ch == '"')
            {
                // A quote after a backslash is escaped and stays in the word. Otherwise the
                // pending text is flushed and the quote itself is written as plain ASCII, so an
                // unescaped quote is never inside an encoded word.
                if (!wordAccum.endsWith("\\"))
                {
                    String accum = quoteAccum + wordAccum;
                    if (accum.length() > 0)
                    {
                        appendEncodedWords(w, accum, targetCharset,
                            encodedCharset, lineByteLimit);
                    }

                    quoteAccum = "";

                    appendEncodedWords(w, "\"", "", targetCharset, lineByteLimit);
                    targetCharset = "";

                    wordAccum = "";

                    lastCharset = "";
                    encodedCharset = "";
                }
                else
                {
                    wordAccum += ch;
                }
            }
            else
            {
                // Example without a secondary charset, input "Hi Zoë": "Hi" stays in target "",
                // and the space moves it into quoteAccum. 'Z' and 'o' match lastCharset "". 'ë'
                // gives "UTF-8", so "Hi" is flushed as plain text and the target becomes UTF-8 for
                // the word " Zoë". The final flush writes a plain space followed by an encoded
                // word.
                String charset = charsetForChar(ch);

                if (charset.equals( lastCharset))
                {
                    wordAccum += ch;
                    continue;
                }

                if (charset.equals(targetCharset))
                {
                    lastCharset = charset;
                    wordAccum += ch;
                    continue;
                }
                else if (!targetCharset.equals(secondaryCharset) &&
                    secondaryCharset.length() > 0)
                {
                    if (quoteAccum.length() > 0)
                    {
                        appendEncodedWords(w, quoteAccum, targetCharset, encodedCharset, lineByteLimit);
                    }
                    quoteAccum = "";
                    encodedCharset = targetCharset;
                    targetCharset = secondaryCharset;
                    wordAccum += ch;
                    lastCharset = secondaryCharset;
                    continue;
                }
                else if (charset.equals("") || secondaryCharset.length() > 0)
                {
                    wordAccum += ch;
                    continue;
                }
                else
                {
                    // Reached only without a secondary charset, when a non-ASCII char first
                    // appears: flushes the pending words, then starts a run in that char's
                    // charset.
                    if (quoteAccum.length() > 0)
                    {
                        appendEncodedWords(w, quoteAccum, targetCharset, encodedCharset, lineByteLimit);
                    }
                    quoteAccum = "";
                    encodedCharset = targetCharset;
                    targetCharset = charset;
                    wordAccum += ch;
                    lastCharset = charset;
                    continue;
                }
            }
        }

        // Flushes whatever is left; if no non-ASCII char appeared since the last quote, this is
        // plain text folded at whitespace.
        appendEncodedWords( w, quoteAccum + wordAccum,
            targetCharset, encodedCharset, lineByteLimit);

        return asciiString(w.toByteArray());
    }

    String decodeHeader( String header)
    {
        return decodeEncodedWords( header);
    }

    public static String decodeEncodedWords(String header)
    {
        // Example: in "a =?X?B?..?= =?X?B?..?= b", "a " is kept, both words are decoded with the
        // space between them dropped, and " b" is appended after the loop.
        String out = "";
        int index = 0;

        Base64Encoder base64 = new Base64Encoder(null, new Object());
        while (true)
        {
			int start = header.indexOf("=?", index);
			if ( start == -1)
				break;
			
			start = start + 2;

			// Without a closing "?=" anywhere later, the rest of the header is appended raw after
			// the loop.
			if( header.indexOf("?=", start) == -1)
				break;

			String before = header.substring(index, start - 2);

			// Text before the first encoded word is kept as is. Between encoded words, only
			// whitespace is dropped (RFC 2047).
			out += ((out.length() > 0 && before.trim().length() == 0) ? "" : before);
			
			int charsetEnd = header.indexOf("?", start);
			if (charsetEnd == -1)
				break;
				
			String charset = header.substring(start, charsetEnd);
			charsetEnd += 1;

			int encodingEnd = header.indexOf("?", charsetEnd);
			if (encodingEnd == -1)
			{
				// The text before was added above; the rest from "=?" on is kept raw.
				index = start - 2;
				break;
			}
				
			String encodingString = header.substring(charsetEnd, encodingEnd);
			encodingEnd += 1;

			index = header.indexOf("?=", encodingEnd);
			if ( index == -1)
			{
				index = start - 2;
				break;
			}
				
			String encodedValue = header.substring(encodingEnd, index);

			try
			{
				// "B" is base64, "Q" quoted-printable, where '_' stands for a space
				int mode = (encodingString.equalsIgnoreCase("b") ? CodecEngine.BASE64 : CodecEngine.QUOTED_PRINTABLE);
				if ( mode == CodecEngine.QUOTED_PRINTABLE)
					encodedValue = encodedValue.replace( '_', ' ');

				base64.setEncoded( asciiBytes(encodedValue));
				base64.setEncoding(mode);
				base64.decode(1);

				// Decoded bytes are read in the word's own charset; an unsupported charset ends up
				// in the catch below.
				String addition = decode( base64.getData(), charset);
				out = out + addition;

			}
			catch ( Exception e)
			{
				// A word that cannot be decoded is kept as written.
				out = out + header.substring(start - 2, index + 2);
			}
			// Skips the "?=" so the next search starts after this word.
			index = index + 2;
        }
        out = out + header.substring(index);

        // decode raw ISO-2022-JP escape sequences
        String charsetAccumResult = "";
        int lastEnd = 0;
        while (true)
        {
            // The $@ form is searched first, and $B only when no $@ follows. A run ends at the
            // first ESC ( B or ESC ( J, and end + 3 keeps that 3-char closing sequence in the
            // decoded slice.
            int start = out.indexOf("\u001b$@", lastEnd);
            if ( start == -1)
            {
                start = out.indexOf("\u001b$B", lastEnd);
            }
            if ( start == -1)
                break;
            int end = out.indexOf("\u001b(B", start);
            if ( end == -1)
            {
                end = out.indexOf("\u001b(J", start);
            }
            if ( end == -1)
                break;
            // The text before the sequence is kept.
            charsetAccumResult += out.substring(lastEnd, start);
            lastEnd = end + 3;
            // If decoding fails, the slice is left out of the result, since lastEnd has already
            // moved past it.
            try
            {
                charsetAccumResult += decode( asciiBytes(
                    out.substring(start, lastEnd)), "ISO-2022-JP");
            }
            catch ( Exception e)
            {
            }
        }
        // Appends the text after the last run; with no runs, lastEnd is 0 and all of out is kept.
        if (lastEnd >= 0 && lastEnd < out.length())
            charsetAccumResult += out.substring(lastEnd);
        return charsetAccumResult.trim();
    }

    String decodeBytes(byte[] bytes, int start, int end)
    {
        // Decoding uses the primary charset and falls back to decodeDefaultRange when it is null
        // or empty, as it is in both modes before any change.
        return (charset != null && charset.length() > 0) ?
            decodeRange(bytes, start, end, charset) :
            decodeDefaultRange(bytes, start, end);
    }

    String decodeBytesDefault(byte[] bytes)
    {
        return (charset != null && charset.length() > 0) ?
            decode(bytes, charset) : decodeDefault(bytes);
    }

    byte[] encodeString( String s)
        throws EncodingException
    {
        // Encoding uses the secondary charset instead, so in mode 1 strings become ISO-2022-JP
        // bytes while decoding stays on the default as long as charset is "".
        return (secondaryCharset != null && secondaryCharset.length() > 0) ?
            encode(s, secondaryCharset) : encodeDefault(s);
    }

    void setCharsetFromContentType(String contentType)
    {
        // Example: for text/plain; Charset="UTF-8"; format=flowed, "charset" is found
        // case-insensitively, the text between "=" and ";" is taken and trimmed, and one quote is
        // stripped from each end, giving UTF-8.
        if (charset == null) return; 
        int ctPos = contentType.toLowerCase().indexOf("charset");
        if (ctPos == -1) return;
        int eqPos = contentType.indexOf("=",ctPos);
        if (eqPos == -1) return;
        int scPos = contentType.indexOf(";",eqPos+1);
        charset = (scPos == -1) ?
            contentType.substring(eqPos+1) : contentType.substring(eqPos+1, scPos);
        charset = charset.trim();
        if (charset.startsWith("\"") || charset.startsWith("'"))
            charset = charset.substring(1);
        if (charset.endsWith("\"") || charset.endsWith("'"))
            charset = charset.substring(0,charset.length()-1);
    }

    // Doubles a dot at the start of the data and after every "\n".
    static ByteBuilder stuffDots( ByteBuilder w)
    {
        int p = 0;
        byte dot[] = asciiBytes(".");
        byte nldot[] = asciiBytes("\n.");
        ByteBuilder w2 = new ByteBuilder();

        if (w.indexOf(dot) == 0)
        {
            w2.append(dot).append(dot);
            p = 1;
        }
        int q;
        // Copies into a new builder, which is returned: "a\n.b" becomes "a\n..b". Each match
        // writes the text up to it, then "\n..", and resumes two bytes later.
        while ((q = w.indexOf(nldot,p)) > 0)
        {
            w2.append(w.range(p,q)).append(nldot).append(dot);
            p = q + 2;
        }
        return w2.append(w.range(p,w.length()));
    }
}
