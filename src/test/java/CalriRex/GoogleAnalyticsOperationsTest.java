/*
 * Runs the built-in schema scripts end to end against a separate Java process that serves the API
 * on a free local port. Class setup starts that process, waits for its readiness line, fills one
 * shared ConnectionSettings, then signs in through the two OAuth scripts so every test reuses the
 * resulting access and refresh tokens. Each test goes through run, which builds a fresh host and
 * context, registers the three operations and returns the rows the script pushed.
 */
package CalriRex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The operations as the built-in scripts call them, against stubs/GoogleAnalyticsApi.java.
public class GoogleAnalyticsOperationsTest {

	static Process stub;
	static ConnectionSettings settings;
	static String refreshToken;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 asks the OS for a free port; the socket is closed before the child starts so the
		// child can bind the same number.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		// Uses the same Java runtime to launch the source file with the port as its only argument;
		// stderr is merged so the first line read is the child's own readiness or failure text.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GoogleAnalyticsApi.java", "" + port)
			.redirectErrorStream(true).start();
		// readLine blocks until the child prints; a child that exits first gives null, which the
		// assert reports instead of a later request failing.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertTrue(line, line != null && line.contains("listening"));
		settings = new ConnectionSettings("test");
		settings.setProperty("Other", "BaseURL=http://127.0.0.1:" + port);
		settings.setProperty("OAuthClientId", "stub-client.apps.example");
		settings.setProperty("OAuthClientSecret", "stub-secret");
		settings.setProperty("Profile", "30001");
		settings.setProperty("DefaultFilter", "EndDate=Today");
		// A page size of 2 forces paging, which the five-row report test relies on.
		settings.setProperty("Pagesize", "2");
		settings.prepare();
		// sign in as a user would: open the authorization URL, copy the code from the page
		String url = get(run("GetOAuthAuthorizationURL.rsb", "Scope", "analytics", "ApprovalPrompt", "FORCE", "AccessType", "OFFLINE"), 0, "URL");
		String page = new BufferedReader(new InputStreamReader(new URL(url).openStream())).readLine();
		// Takes the text between "code=" and "</title>" on the page's first line; if "code=" were
		// absent, indexOf gives -1 and the start would be 4 rather than failing.
		String code = page.substring(page.indexOf("code=") + 5, page.indexOf("</title>"));
		Vector token = run("GetOAuthAccessToken.rsb", "Verifier", code);
		settings.setProperty("OAuthAccessToken", get(token, 0, "OAuthAccessToken"));
		refreshToken = get(token, 0, "OAuthRefreshToken");
	}

	@AfterClass
	public static void stop() {
		stub.destroy();
	}

	/**
	 * A new host per call keeps registrations and context state from leaking between calls. The
	 * item gets _table from the script name with ".rsd" removed, so "Traffic.rsd" becomes
	 * "Traffic" while ".rsb" names stay whole. attrs are name/value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Vector run(String script, String... attrs) throws Exception {
		ScriptHost host = new ScriptHost(null);
		host.registry.registerClass(googleanalyticsadoGetAnalyticsData.class, "");
		host.registry.registerClass(googleanalyticsadoOAuth.class, "");
		host.registry.registerClass(googleanalyticsCloseHttpConnection.class, "");
		ResultCollector rc = new ResultCollector(null);
		rc.setEnabled(true);
		ScriptContext ctx = (ScriptContext) host.createContext(rc, null, null);
		Writer w = ctx.getWriter();
		w.method = "GET";
		w.settings = settings;
		EventData connection = new EventData();
		connection.put("_userconnection", settings.connectionId);
		w.setItem("_connection", connection);
		w.getItem().put("_table", script.replace(".rsd", ""));
		for (int i = 0; i < attrs.length; i += 2)
			w.getItem().put(attrs[i], attrs[i + 1]);
		ctx.runText(GoogleAnalyticsSchemas.getDefault().getSchema(script));
		return rc.getResults();
	}

	static String get(Vector rows, int row, String name) {
		// getValue gives null for a column not in the row, which the Medium check relies on.
		return ((EventData) rows.get(row)).getValue(name);
	}

	@Test
	public void reportReadsEveryPageOfTheSelectedColumns() throws Exception {
		Vector rows = run("Traffic.rsd", "_columns", "Date,Source,Sessions", "StartDate", "2015-12-01", "EndDate", "2015-12-02");
		// five groups at two a page
		assertEquals(5, rows.size());
		assertEquals("2015-12-01", get(rows, 0, "Date"));
		assertEquals("(direct)", get(rows, 0, "Source"));
		assertEquals("9", get(rows, 0, "Sessions"));
		assertNull(get(rows, 0, "Medium"));
		assertEquals("7", get(rows, 4, "Sessions"));
	}

	@Test
	public void emptyDimensionsGiveOneTotalOfTheSegment() throws Exception {
		Vector rows = run("Traffic.rsd", "_columns", "Source,Sessions", "Dimensions", "", "Metrics", "AdClicks",
			"Segments", "gaid::-14", "StartDate", "2015-12-01", "EndDate", "2015-12-02");
		assertEquals(1, rows.size());
		assertNull(get(rows, 0, "Source"));
		// Sessions is still filled although Metrics names only AdClicks, because it is among the
		// selected columns.
		assertEquals("12", get(rows, 0, "Sessions"));
		assertEquals("5", get(rows, 0, "AdClicks"));
	}

	@Test
	public void apiErrorsKeepStatusAndMessage() throws Exception {
		try {
			run("Traffic.rsd", "StartDate", "first of May");
			fail();
		}
		catch (IOException2 e) {
			assertEquals("400", e.getCode());
			assertEquals("Invalid value 'first of May' for start-date parameter.", e.getMessage());
		}
	}

	@Test
	public void refreshKeepsTheRefreshTokenAndBadGrantsFail() throws Exception {
		Vector rows = run("RefreshOAuthAccessToken.rsb", "OAuthRefreshToken", refreshToken);
		assertEquals(refreshToken, get(rows, 0, "OAuthRefreshToken"));
		assertEquals("3600", get(rows, 0, "ExpiresIn"));
		// The returned refresh token is the one sent, while the access token differs from the one
		// stored at setup.
		assertNotEquals(settings.getProperty("OAuthAccessToken"), get(rows, 0, "OAuthAccessToken"));
		try {
			run("RefreshOAuthAccessToken.rsb", "OAuthRefreshToken", "1/forged");
			fail();
		}
		catch (IOException2 e) {
			assertEquals("400", e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("invalid_grant"));
		}
		try {
			run("GetOAuthAccessToken.rsb");
			fail();
		}
		catch (IOException2 e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Verifier is required"));
		}
	}

	@Test
	public void disconnectEndsTheKeptClient() throws Exception {
		run("Accounts.rsd");
		run("SYS_DISCONNECT.RSD");
		// Accounts is run first so a client exists for the connection id; once the disconnect
		// script has run, close for that id reports false.
		assertFalse(GoogleAnalyticsClient.close(settings.connectionId));
	}
}
