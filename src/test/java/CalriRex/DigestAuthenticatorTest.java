/*
 * Tests DigestAuthenticator against a fixed challenge and a fixed client nonce, so the computed
 * response can be compared with a known value. processChallenge takes the server's parameters, and
 * later its rspauth. buildResponse then builds the reply from the user name and password.
 */
package CalriRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class DigestAuthenticatorTest
{
    private static final String CHALLENGE = "realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\","
        + "qop=\"auth\",algorithm=md5-sess,charset=utf-8";

    private static DigestAuthenticator rfcClient()
    {
        DigestAuthenticator client = new DigestAuthenticator();
        client.setDigestUri("imap/elwood.innosoft.com");
        // The nonce is given with a leading asterisk; the expected response carries it without
        // one.
        client.setCnonce("*OA6MHXh6VqTrRk");
        return client;
    }

    @Test
    public void rfc2831Example()
    {
        DigestAuthenticator client = rfcClient();
        client.processChallenge(CHALLENGE);
        String response = client.buildResponse("chris", "secret", null);
        // The first response uses nonce count 00000001 and the qop the server offered.
        assertTrue(response, response.contains(",cnonce=\"OA6MHXh6VqTrRk\",nc=00000001,qop=auth,"));
        assertTrue(response, response.contains(",response=d388dad90d4bbd760a152321f2143af7,charset=utf-8"));
        // The server's rspauth also comes through processChallenge and is kept for getRspAuth.
        client.processChallenge("rspauth=ea40f60335c427b5527b84dbabcdfffd");
        assertEquals("ea40f60335c427b5527b84dbabcdfffd", client.getRspAuth());
    }

    @Test
    public void emptyChallengeIsIgnored()
    {
        DigestAuthenticator client = rfcClient();
        // An empty challenge leaves the client as it was, so the later challenge gives the same
        // response as before; an empty third argument gives the same response as null.
        client.processChallenge("");
        client.processChallenge(CHALLENGE);
        assertTrue(client.buildResponse("chris", "secret", "").contains("response=d388dad90d4bbd760a152321f2143af7"));
    }

    @Test
    public void newClientNonceEachRunAndNoCharsetUnlessOffered()
    {
        String[] responses = new String[2];
        for (int i = 0; i < 2; i++)
        {
            DigestAuthenticator client = new DigestAuthenticator();
            // No cnonce is set, so each client makes its own.
            client.processChallenge("realm=\"r\",nonce=\"n\",qop=\"auth-int, auth\"");
            responses[i] = client.buildResponse("u", "p", null);
        }
        // 22 base64 characters plus == are the encoding of 16 bytes; auth-int, offered first, is
        // the qop chosen.
        assertTrue(responses[0], responses[0].matches(".*,cnonce=\"[A-Za-z0-9+/]{22}==\",.*,qop=auth-int,.*"));
        assertFalse(responses[0].equals(responses[1]));
        // The challenge gave no charset, so none is sent.
        assertFalse(responses[0].contains("charset"));
    }
}
