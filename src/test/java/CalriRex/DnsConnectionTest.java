/*
 * Starts one dnsmasq process for the whole class on a free loopback port, serving fixed A, MX and
 * TXT records with a TTL of 300, and stops it after the last test. Each test builds its own
 * DnsConnection through client, pointed at that port with a 5-second timeout, runs lookupName and
 * reads the answers by record index and field name. The tests cover query types, the record source
 * switch, the connection modes, the protocol log, the listener path and the error codes.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lookups against dnsmasq, started here on 127.0.0.1 with its records on its command line.
 */
public class DnsConnectionTest {

	private static Process dnsmasq;
	private static int port;

	@BeforeClass
	public static void startDnsmasq() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system pick a free port; closing the probe frees it for dnsmasq, which
		// uses the same number for UDP and TCP.
		ServerSocket probe = new ServerSocket(0, 1, loopback);
		port = probe.getLocalPort();
		probe.close();
		// three 200-byte strings: more than a 512-byte UDP answer holds
		String big = "big.dns.test";
		for( char c='a'; c<='c'; c++ )
			big += "," + new String(new char[200]).replace('\0', c);
		File out = File.createTempFile("dnsmasq", ".log");
		out.deleteOnExit();
		// Uses the usual install path when it exists, otherwise whatever dnsmasq the PATH finds.
		String binary = new File("/usr/sbin/dnsmasq").exists() ? "/usr/sbin/dnsmasq" : "dnsmasq";
		// --conf-file=/dev/null, --no-resolv and --no-hosts keep system files out, so only the
		// records given here are served; --local keeps dns.test answered here, and --local-ttl=300
		// gives the TTL the tests check.
		dnsmasq = new ProcessBuilder(binary, "--keep-in-foreground", "--conf-file=/dev/null",
			"--no-resolv", "--no-hosts", "--pid-file=", "--listen-address=127.0.0.1", "--bind-interfaces",
			"--port=" + port, "--local=/dns.test/", "--local-ttl=300",
			"--host-record=www.dns.test,192.0.2.10", "--host-record=mail.dns.test,192.0.2.25",
			"--mx-host=dns.test,mail.dns.test,10", "--txt-record=dns.test,v=test1", "--txt-record=" + big)
			.redirectErrorStream(true).redirectOutput(out).start();
		// ready once it takes TCP connections
		for( int i=0; ; i++ ) {
			// Up to 100 tries 100 ms apart, about ten seconds; the dnsmasq log is shown if the
			// process exits or never answers.
			if( !dnsmasq.isAlive() || i == 100 )
				fail("dnsmasq did not start: " + new String(Files.readAllBytes(out.toPath())));
			try {
				new Socket(loopback, port).close();
				break;
			}
			catch(Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopDnsmasq() {
		// dnsmasq is null when starting it threw, and then there is nothing to stop.
		if( dnsmasq != null )
			dnsmasq.destroy();
	}

	private static DnsConnection client(Object listener) {
		// The listener is null in most tests; only the listener test passes one.
		DnsConnection dns = new DnsConnection(listener, null);
		dns.setRemoteHost("127.0.0.1");
		dns.setRemotePort(port);
		dns.setTimeout(5);
		return dns;
	}

	private static DnsRecord record(DnsConnection dns, int index) {
		// getRecords holds the records of the last lookup, indexed from 0.
		return (DnsRecord) dns.getRecords().elementAt(index);
	}

	@Test
	public void addressLookup() {
		DnsConnection dns = client(null);
		dns.lookupName("www.dns.test");
		assertEquals(0, dns.getResponseCode());
		assertEquals(1, dns.getRecords().size());
		assertEquals("192.0.2.10", dns.getRecordValue(0, "address"));
		// Type 1 is an A record, and the TTL is the 300 from --local-ttl.
		assertEquals(1, record(dns, 0).getType());
		assertEquals(300, record(dns, 0).getTtl());
	}

	@Test
	public void mailExchangeTextAndReverse() {
		DnsConnection dns = client(null);
		// Query type 15 asks for MX records.
		dns.setQueryType(15);
		dns.lookupName("dns.test");
		assertEquals("10", dns.getRecordValue(0, "Preference"));
		assertEquals("mail.dns.test", dns.getRecordValue(0, "Exchange"));
		assertEquals(300, record(dns, 0).getTtl());
		// the exchange's address comes as an additional record
		dns.setRecordSource(2);
		assertEquals("192.0.2.25", dns.getRecordValue(0, "Address"));

		// Back to the answer records before the next lookups.
		dns.setRecordSource(0);
		// 16 asks for TXT records.
		dns.setQueryType(16);
		dns.lookupName("dns.test");
		assertEquals("v=test1", dns.getRecordValue(0, "Text"));

		dns.setQueryType(100);
		dns.lookupName("192.0.2.10");
		// With type 100 an address becomes a lookup of its in-addr.arpa name, octets reversed, as
		// the record name shows.
		assertEquals("10.2.0.192.in-addr.arpa", record(dns, 0).getName());
		assertEquals("www.dns.test", dns.getRecordValue(0, "DomainName"));
		// The query type stays 100 after the lookup.
		assertEquals(100, dns.getQueryType());
	}

	@Test
	public void unknownNameGivesNoRecords() {
		DnsConnection dns = client(null);
		dns.lookupName("nothere.dns.test");
		// An unknown name gives response code 100 with that status text and an empty record list.
		assertEquals(100, dns.getResponseCode());
		assertEquals("No records were found.", dns.getStatus());
		assertEquals(0, dns.getRecords().size());
	}

	@Test
	public void tcpReachesTheSameServer() {
		DnsConnection dns = client(null);
		// ConnectionMode=2 gets the same address as the UDP lookups.
		dns.config("ConnectionMode=2");
		dns.lookupName("www.dns.test");
		assertEquals("192.0.2.10", dns.getRecordValue(0, "Address"));

		// mode 0: the truncated UDP answer is asked again over TCP, which brings all three strings
		dns.config("ConnectionMode=0");
		dns.setQueryType(16);
		dns.lookupName("big.dns.test");
		assertEquals(0, dns.getResponseCode());
		// Three fields, one per 200-character string, and the third one arrives whole.
		assertEquals(3, record(dns, 0).getFieldCount());
		record(dns, 0).selectField(2);
		assertEquals(200, record(dns, 0).getFieldValue().length());
	}

	@Test
	public void protocolLog() {
		DnsConnection dns = client(null);
		// Setting DNSProtocolLog to true records the exchange, and reading the same key back
		// returns the text.
		dns.config("DNSProtocolLog=true");
		dns.lookupName("www.dns.test");
		String log = dns.config("DNSProtocolLog");
		assertTrue(log, log.startsWith("Got answer:\r\n\tHEADER:\r\n\t\topcode = QUERY, id = "));
		// dnsmasq answers for dns.test itself, so the answer is marked authoritative.
		assertTrue(log, log.contains("rcode = No error\r\n\t\theader flags: response, authoritative answer, recursion desired"));
		assertTrue(log, log.contains("\tQUESTIONS:\r\n\t\twww.dns.test, type = A, class = IN\r\n"));
		assertTrue(log, log.contains("\tANSWERS:\r\n\t->\twww.dns.test\r\n\t\ttype\t= 1\r\n\t\tttl\t= 300\r\n\t\tAddress\t= 192.0.2.10\r\n"));
	}

	@Test
	public void withoutTimeoutTheAnswerComesThroughTheListener() throws Exception {
		final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
		DnsConnection dns = client(new DnsEventSink() {
			public void fireResponse(int id, String name, int code, String description, boolean authoritative) {
				results.add(name + " " + code + " " + authoritative);
			}
			public void fireError(int code, String description) {
				results.add("error " + code);
			}
		});
		// With timeout 0 the result is taken from the listener's queue, waiting up to 5 seconds.
		dns.setTimeout(0);
		dns.lookupName("www.dns.test");
		assertEquals("www.dns.test 0 true", results.poll(5, TimeUnit.SECONDS));
		// Once the event has come, the records can also be read from the connection.
		assertEquals("192.0.2.10", dns.getRecordValue(0, "Address"));
	}

	/**
	 * Fails unless call throws a ComponentException with the given code; its message is shown when
	 * the code differs.
	 */
	private static void assertCode(int code, Runnable call) {
		try {
			call.run();
			fail("no error " + code);
		}
		catch(ComponentException e) {
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}

	@Test
	public void errors() throws Exception {
		final DnsConnection dns = client(null);
		dns.lookupName("www.dns.test");
		// Only one record came back, so index 1 gives 220.
		assertCode(220, () -> dns.getRecordValue(1, "Address"));
		// A record source of 3 gives 222 and leaves the source at 0.
		assertCode(222, () -> dns.setRecordSource(3));
		assertEquals(0, dns.getRecordSource());
		dns.setRemoteHost("");
		// An empty remote host gives 224.
		assertCode(224, () -> dns.lookupName("www.dns.test"));

		// a port that never answers
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		dns.setRemoteHost("127.0.0.1");
		dns.setRemotePort(silent.getLocalPort());
		dns.setTimeout(1);
		assertCode(UdpComponent.ERROR_TIMEOUT, () -> dns.lookupName("www.dns.test"));
		silent.close();
	}
}
