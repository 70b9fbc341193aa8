/*
 * Client side of a challenge-response digest exchange. The first processChallenge call reads
 * realm, nonce, qop, algorithm and charset and prepares a client nonce; the second call keeps the
 * server's rspauth. buildResponse hashes the credentials with that state into a comma-separated
 * reply. All encoding and MD5 hashing go through one static CodecEngine shared by every instance.
 * Incoming challenges are decoded and replies encoded with encodingFormat unless it is -1.
 */
package CalriRex;

import java.security.SecureRandom;
import java.util.Vector;

class DigestAuthenticator
    extends AuthMechanism
{

    public DigestAuthenticator()
    {
        // challengeCount decides what processChallenge reads: 1 for the initial challenge, 2 for
        // the rspauth answer.
        challengeCount = 1;
        method = "AUTHENTICATE";
        digestUri = "";
        realm = "";
        nonce = "";
        opaque = "";
        algorithm = "MD5";
        qop = "";
        cnonce = "";
        charset = "utf-8";
        nonceCount = 1;
        zeroHash = "00000000000000000000000000000000";
        rspAuth = "";
    }

    private static String decodeString(int format, String text, String charset)
    {
        return decodeToString(format, CharsetBase.getBytes(text, charset), charset);
    }

    private static String decodeToString(int format, byte data[], String charset)
    {
        return CharsetBase.getString(decode(format, data), charset);
    }

    private static byte[] decode(int format, byte data[])
    {
        byte result[];
        // The shared codec is driven by a set-format, set-input, run, read-output sequence.
        // Holding its lock over all four calls keeps concurrent callers from mixing formats or
        // buffers.
        synchronized (codec)
        {
            codec.setFormat(format);
            codec.setEncodedInput(data);
            codec.decode();
            result = codec.getDecodedOutput();
        }
        return result;
    }

    private static String encodeToString(int format, byte data[], String charset)
    {
        return CharsetBase.getString(encode(format, data), charset);
    }

    private static byte[] encode(int format, byte data[])
    {
        byte result[];
        synchronized (codec)
        {
            codec.setFormat(format);
            codec.setDecodedInput(data);
            codec.encode();
            result = codec.getEncodedOutput();
        }
        return result;
    }

    private static byte[] toHex(byte data[])
    {
        return encode(CodecEngine.HEX, data);
    }

    /**
     * With a hash format such as CodecEngine.MD5, encoding the data yields its digest, so hashing
     * is simply encode under that format.
     */
    private static byte[] hash(int format, byte data[])
    {
        return encode(format, data);
    }

    public String getRspAuth()
    {
        return rspAuth;
    }

    public void setCnonce(String s)
    {
        cnonce = s;
        // A new client nonce restarts the nonce count, so the next reply carries count 1.
        nonceCount = 1;
    }

    public void setDigestUri(String s)
    {
        digestUri = s;
    }

    public void processChallenge(String s)
    {
        // An empty challenge returns before challengeCount advances, so it does not use up a step.
        if (s.length() == 0)
        {
            return;
        }
        if (encodingFormat != -1)
        {
            s = decodeString(encodingFormat, s, charset);
        }
        Vector params = HeaderParams.parse(s, ',');
        if (challengeCount == 1)
        {
            charset = HeaderParams.getValue(params, "charset");
            qop = HeaderParams.getValue(params, "qop");
            algorithm = HeaderParams.getValue(params, "algorithm");
            if (algorithm.length() == 0)
            {
                algorithm = "MD5";
            }
            realm = HeaderParams.getValue(params, "realm");
            nonce = HeaderParams.getValue(params, "nonce");
            opaque = HeaderParams.getValue(params, "opaque");
            if (qop.length() > 0)
            {
                // The offered qop list is narrowed to its first "auth" or "auth-int" entry. If
                // neither appears, qop ends up empty; for example, an offer of only "auth-conf"
                // yields no qop.
                String options[] = CharsetBase.split(qop, ",", true);
                qop = "";
                for (int j = 0; j < options.length; j++)
                {
                    if (options[j].equals("auth") || options[j].equals("auth-int"))
                    {
                        qop = options[j];
                        break;
                    }
                }
            }
            // A client nonce starting with "*" was supplied by the caller and is kept. Otherwise
            // one is derived, only when qop is set, as the base64 MD5 of the challenge fields, the
            // current time and 16 secure random bytes.
            if (qop.length() > 0 && !cnonce.startsWith("*"))
            {
                ByteBuilder builder = new ByteBuilder();
                builder.setCharset(charset);
                builder.append(qop);
                builder.append(algorithm);
                builder.append(realm);
                builder.append(nonce);
                builder.append(opaque);
                builder.appendLong(System.currentTimeMillis());
                // random bytes keep the client nonce unpredictable
                byte randomBytes[] = new byte[16];
                new SecureRandom().nextBytes(randomBytes);
                builder.append(randomBytes);
                setCnonce(encodeToString(CodecEngine.BASE64, hash(CodecEngine.MD5, builder.toBytes()), charset));
            }
        } else
        if (challengeCount == 2)
        {
            rspAuth = HeaderParams.getValue(params, "rspauth");
        }
        // Calls after the second only advance the counter and read nothing.
        challengeCount++;
    }

    public String buildResponse(String userName, String password, String authzId)
    {
        // The "*" marker is stripped, so the caller-supplied nonce is sent without it.
        String clientNonce = cnonce;
        if (clientNonce.startsWith("*"))
        {
            clientNonce = clientNonce.substring(1);
        }
        // nonceCount is sent as 4 bytes hex-encoded, giving 8 characters. It is post-incremented,
        // so each reply uses the next count.
        byte nonceCountBytes[] = encode(CodecEngine.HEX, CharsetBase.toBytes(nonceCount++, 4));
        int hashFormat = -1;
        if (algorithm.toUpperCase().startsWith("MD5"))
        {
            hashFormat = CodecEngine.MD5;
        }
        ByteBuilder builder = new ByteBuilder();
        builder.setCharset(charset);
        builder.append(userName);
        builder.append(COLON);
        builder.append(realm);
        builder.append(COLON);
        builder.append(password);
        // For md5-sess, A1 becomes the raw digest of user:realm:password followed by :nonce:cnonce
        // and, when present, :authzId. Otherwise A1 stays user:realm:password.
        if (algorithm.equalsIgnoreCase("md5-sess"))
        {
            builder.setBytes(hash(hashFormat, builder.toBytes()));
            builder.append(COLON);
            builder.append(nonce);
            builder.append(COLON);
            builder.append(clientNonce);
            if (authzId != null && authzId.length() > 0)
            {
                builder.append(COLON);
                builder.append(authzId);
            }
        }
        byte a1[] = builder.toBytes();
        // The builder is reused: setString and setBytes replace its contents, so A1 is copied out
        // before A2 (method:digestUri) is built.
        builder.setString(method);
        builder.append(COLON);
        builder.append(digestUri);
        if (qop.equalsIgnoreCase("auth-int") || qop.equalsIgnoreCase("auth-conf"))
        {
            builder.append(COLON);
            builder.append(zeroHash);
        }
        byte a2[] = builder.toBytes();
        // response = hex(H(hex(H(A1)):nonce:nc:cnonce:qop:hex(H(A2)))). qop is included here even
        // when it is empty.
        builder.setBytes(toHex(hash(hashFormat, a1)));
        builder.append(COLON);
        builder.append(nonce);
        builder.append(COLON);
        builder.append(nonceCountBytes);
        builder.append(COLON);
        builder.append(clientNonce);
        builder.append(COLON);
        builder.append(qop);
        builder.append(COLON);
        builder.append(toHex(hash(hashFormat, a2)));
        byte response[] = toHex(hash(hashFormat, builder.toBytes()));
        // The reply reuses the builder again. qop, digest-uri and charset are listed only when
        // non-empty, while nonce, cnonce, nc and response always appear.
        builder.setString("username=\"" + userName + "\"");
        builder.append(",realm=\"" + realm + "\"");
        builder.append(",nonce=\"" + nonce + "\"");
        builder.append(",cnonce=\"" + clientNonce + "\"");
        builder.append(",nc=").append(nonceCountBytes);
        if (qop.length() > 0)
        {
            builder.append(",qop=" + qop);
        }
        if (digestUri.length() > 0)
        {
            builder.append(",digest-uri=\"" + digestUri + "\"");
        }
        builder.append(",response=").append(response);
        // RFC 2831 allows only charset=utf-8, sent when the server offered it.
        if (charset.length() > 0)
            builder.append(",charset=" + charset);
        if (encodingFormat != -1)
        {
            builder.setBytes(encode(encodingFormat, builder.toBytes()));
        }
        return builder.toString();
    }

    private static final byte COLON[] = {
        ':'
    };
    /**
     * One codec instance serves all authenticators, which is why encode and decode lock it.
     */
    private static CodecEngine codec = new CodecEngine(null, new Object());
    private int challengeCount;
    private String method;
    private String digestUri;
    private String realm;
    private String nonce;
    private String opaque;
    private String algorithm;
    private String qop;
    private String cnonce;
    private String charset;
    private int nonceCount;
    private String zeroHash;
    /**
     * Holds the rspauth value from the second challenge; it stays empty until then.
     */
    private String rspAuth;
}
