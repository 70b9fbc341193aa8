/*
 * Tests SoapRequest against an in-process HttpServer on a free local port, started fresh before
 * each test and stopped after it. The /calc handler parses the posted envelope, records the
 * SOAPAction and X-Trace headers, and answers an AddResponse, a SOAP Fault for a b that is no
 * number, or a plain 400 for any other failure; /none always answers 404 with plain text. add
 * builds an Add request in urn:calc with a=2 and the given b.
 */
package CalriRex;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class SoapRequestTest {

	private HttpServer server;
	/**
	 * Volatile because the handler writes these on the server's thread and the test reads them on
	 * its own.
	 */
	private volatile String action;
	private volatile String trace;
	private String url;

	// Adds a and b of the request; a b that is no number is answered with a Fault.
	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/calc", this::calc);
		server.createContext("/none", ex -> answer(ex, 404, "text/plain", "no such service"));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void calc(HttpExchange ex) throws java.io.IOException {
		action = ex.getRequestHeaders().getFirst("SOAPAction");
		trace = ex.getRequestHeaders().getFirst("X-Trace");
		InputStream in = ex.getRequestBody();
		// The \A delimiter reads the whole body as one token; an empty body throws
		// NoSuchElementException, which ends up as the plain 400 answer.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		String env = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
			// a is always 2 from add, so in practice only b can fail to parse; either failure
			// gives the same Fault.
			int a = Integer.parseInt(d.getElementsByTagName("a").item(0).getTextContent());
			String b = d.getElementsByTagName("b").item(0).getTextContent();
			int sum = a + Integer.parseInt(b);
			// For a=2, b=3 the sum is 5; the sum element carries a kind attribute and ops is a
			// second element, so the response has two parameters.
			answer(ex, 200, "text/xml", env + "<m:AddResponse xmlns:m=\"urn:calc\"><sum kind=\"int\">" + sum
					+ "</sum><ops>1</ops></m:AddResponse></s:Body></s:Envelope>");
		} catch (NumberFormatException e) {
			answer(ex, 500, "text/xml; charset=utf-8", env + "<s:Fault><faultcode>s:Client</faultcode><faultstring>b is no number</faultstring>"
					+ "</s:Fault></s:Body></s:Envelope>");
		} catch (Exception e) {
			answer(ex, 400, "text/plain", e.toString());
		}
	}

	private static void answer(HttpExchange ex, int status, String type, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		// The length sent is the byte count of the UTF-8 body, not its character count.
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private SoapRequest add(String path, String b) {
		SoapRequest r = new SoapRequest(null, null);
		r.setURL(url + path);
		r.setMethodName("Add");
		r.setMethodNamespace("urn:calc");
		r.addParameter("a", "2");
		r.addParameter("b", b);
		return r;
	}

	@Test
	public void executeAddsOnTheServer() {
		SoapRequest r = add("/calc", "3");
		// Extra headers are given as raw header lines, each ending in CRLF.
		r.setOtherHeaders("X-Trace: t-81\r\n");
		r.execute();
		// The SOAPAction sent joins namespace and method with "#".
		assertEquals("urn:calc#Add", action);
		assertEquals("t-81", trace);
		assertEquals("5", r.getReturnValue());
		assertEquals(2, r.getParameters().size());
		assertEquals("1", r.getParameterValue("ops"));
		// The first response parameter keeps its attribute text as written, while its value is the
		// return value.
		assertEquals("kind=\"int\"", ((SoapParameter) r.getParameters().elementAt(0)).getAttributes());
		try {
			// a was only sent, not returned, so looking it up in the response fails with 174.
			r.getParameterValue("a");
			fail();
		} catch (ComponentException e) {
			assertEquals(174, e.getCode());
		}
	}

	@Test
	public void faultInErrorResponse() {
		SoapRequest r = add("/calc", "x");
		try {
			r.execute();
			fail();
		} catch (ComponentException e) {
			assertEquals(173, e.getCode());
		}
		// Fault code and fault string remain readable after execute has thrown 173.
		assertEquals("s:Client", r.getFaultCode());
		assertEquals("b is no number", r.getFaultString());
	}

	// A status of 300 and up that is not XML stays 151, with the response kept.
	@Test
	public void errorStatusKeepsResponse() {
		SoapRequest r = add("/none", "3");
		try {
			r.execute();
			fail();
		} catch (ComponentException e) {
			assertEquals(151, e.getCode());
		}
		// The 404 body is kept as the raw message after the failure.
		assertEquals("no such service", r.getRawMessage());
	}

	@Test
	public void methodAndNamespaceRequired() {
		SoapRequest r = new SoapRequest(null, null);
		try {
			// Building needs a method name and then a namespace, failing with 171 and 172 in that
			// order.
			r.buildRequest();
			fail();
		} catch (ComponentException e) {
			assertEquals(171, e.getCode());
		}
		r.setMethodName("Add");
		try {
			r.buildRequest();
			fail();
		} catch (ComponentException e) {
			assertEquals(172, e.getCode());
		}
	}

	@Test
	public void formatsEscapeValuesAndAttributes() {
		SoapRequest r = add("/calc", "1 < 2 & 3");
		r.setFormat(0);
		r.buildRequest();
		// Format 0 escapes < and & in values; format 1 also escapes & inside attribute text, here
		// for a parameter added straight to the list.
		assertTrue(r.config("RequestPacket").contains("<b>1 &lt; 2 &amp; 3</b>"));
		r.setFormat(1);
		r.getParameters().add(new SoapParameter("c", "4", "kind=\"a&b\""));
		r.buildRequest();
		assertTrue(r.config("RequestPacket").contains("<c kind=\"a&amp;b\">4</c>"));
	}

	// An undeclared element prefix passes by default and fails once the setting is off.
	@Test
	public void badElementPrefixSetting() {
		SoapRequest r = new SoapRequest(null, null);
		r.setMessage("<e:Envelope><e:Body><R><v>7</v></R></e:Body></e:Envelope>");
		r.parseResponse();
		assertEquals("7", r.getReturnValue());
		// config with "name=value" sets the option and with just a name returns its current value.
		r.config("IgnoreBadElementPrefixes=false");
		assertEquals("false", r.config("IgnoreBadElementPrefixes"));
		try {
			r.parseResponse();
			fail();
		} catch (ComponentException e) {
			assertEquals(101, e.getCode());
		}
	}
}
