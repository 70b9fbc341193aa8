package cdata.jdbc.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The driver as a JDBC application uses it, through DriverManager, against the API stand-in in
 * stubs/ started on 127.0.0.1.
 */
public class GoogleAnalyticsDriverTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Process api;
	private static String base;
	private static String client;
	private static String auth;
	private static String authUrl;
	private static String refresh;

	@BeforeClass
	public static void signIn() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GoogleAnalyticsApi.java", "" + port)
			.redirectErrorStream(true).start();
		// it prints one line once it listens
		new BufferedReader(new InputStreamReader(api.getInputStream())).readLine();
		base = "Other=BaseURL=http://127.0.0.1:" + port;
		client = "OAuthClientId=stub-client.apps.example;OAuthClientSecret=stub-secret;" + base;
		// the user's part of the sign-in: open the URL, read the code the page shows
		ResultSet rs = run(client, "EXEC GetOAuthAuthorizationURL AccessType = 'OFFLINE', State = ?", "s1");
		assertTrue(rs.next());
		authUrl = rs.getString("URL");
		String page = new Scanner(new URL(authUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
		rs = run(client, "EXEC GetOAuthAccessToken Verifier = ?", page.replaceAll("(?s).*code=([^<]*)<.*", "$1"));
		assertTrue(rs.next());
		auth = "OAuthAccessToken=" + rs.getString("OAuthAccessToken") + ";" + base;
		refresh = rs.getString("OAuthRefreshToken");
	}

	@AfterClass
	public static void stopApi() {
		if (api != null)
			api.destroy();
	}

	// runs a statement with its values as parameters on a new connection; the rows outlive it
	private static ResultSet run(String settings, String sql, Object... values) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:googleanalytics:" + settings);
				PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			return st.execute() ? st.getResultSet() : null;
		}
	}

	private static List<List<Object>> rows(ResultSet rs) throws SQLException {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (rs.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.add(rs.getObject(i));
			rows.add(row);
		}
		return rows;
	}

	private static SQLException refused(String settings, String sql, Object... values) {
		try {
			run(settings, sql, values);
		}
		catch (SQLException e) {
			return e;
		}
		fail("not refused: " + sql);
		return null;
	}

	@Test
	public void acceptsItsThreePrefixesInAnyCase() throws SQLException {
		Driver d = DriverManager.getDriver("jdbc:googleanalytics:");
		assertTrue(d.acceptsURL("jdbc:googleanalytics:Profile=1"));
		assertTrue(d.acceptsURL("JDBC:CData:GoogleAnalytics:Profile=1"));
		assertTrue(d.acceptsURL("jdbc:RSSBus:googleanalytics"));
		assertFalse(d.acceptsURL("jdbc:googleanalytics://host"));
		assertFalse(d.acceptsURL("jdbc:googleanalytics:\\host"));
		assertFalse(d.acceptsURL("jdbc:other:googleanalytics"));
	}

	@Test
	public void propertyInfoTakesUrlOverPropertiesOverDefaults() throws SQLException {
		Properties p = new Properties();
		p.setProperty("profile", "2");
		p.setProperty("timeout", "30");
		Map<String, String> info = new HashMap<String, String>();
		for (DriverPropertyInfo i : DriverManager.getDriver("jdbc:googleanalytics:").getPropertyInfo("jdbc:googleanalytics:Profile=1", p))
			assertNull("twice: " + i.name, info.put(i.name, i.value));
		assertEquals("1", info.get("profile"));
		assertEquals("30", info.get("timeout"));
		assertEquals("10000", info.get("pagesize"));
	}

	@Test
	public void managementTableTakesWhere() throws Exception {
		assertEquals(Arrays.asList(Arrays.asList("UA-1001-1", "Shop Site"), Arrays.asList("UA-1001-2", "Shop Mobile")),
			rows(run(auth, "SELECT Id, Name FROM WebProperties WHERE AccountId = ?", "1001")));
		// the API does not filter by Name, so the driver does; the flag is a boolean
		assertEquals(Arrays.asList(Arrays.asList("30002", true)),
			rows(run(auth, "select id, ecommercetracking from PROFILES where AccountId = '1001' and Name = 'Checkout Only'")));
	}

	@Test
	public void reportingTableTakesDatesAndDimensions() throws Exception {
		String report = auth + ";Profile=30001";
		assertEquals(Arrays.asList(Arrays.asList(Date.valueOf("2015-11-30"), 20), Arrays.asList(Date.valueOf("2015-12-01"), 25)),
			rows(run(report, "SELECT Date, Sessions FROM Traffic WHERE StartDate = ? AND EndDate = ?", "2015-11-30", "2015-12-01")));
		// SELECT * groups by the default Source and Medium, Dimensions = '' by nothing
		String all = "SELECT * FROM Traffic WHERE StartDate = '2015-11-30' AND EndDate = '2015-12-01'";
		assertEquals(4, rows(run(report, all)).size());
		ResultSet rs = run(report, all + " AND Dimensions = ''");
		assertTrue(rs.next());
		assertEquals(45, rs.getInt("Sessions"));
		assertFalse(rs.next());
		// a condition on a dimension that is not selected puts it into the report
		assertEquals(Arrays.asList(Arrays.asList(20)), rows(run(report,
			"SELECT Sessions FROM Traffic WHERE StartDate = '2015-12-01' AND EndDate = '2015-12-01' AND Country = 'Germany'")));
	}

	@Test
	public void sysConnectRefusesAForgedToken() throws Exception {
		run(auth, "SELECT * FROM sys_connect");
		assertEquals(401, refused("OAuthAccessToken=forged;" + base, "SELECT * FROM sys_connect").getErrorCode());
	}

	@Test
	public void oauthProcedures() throws Exception {
		assertTrue(authUrl, authUrl.contains("client_id=stub-client.apps.example") && authUrl.contains("state=s1"));
		ResultSet rs = run(client, "EXECUTE RefreshOAuthAccessToken OAuthRefreshToken = ?", refresh);
		assertTrue(rs.next());
		String fresh = "OAuthAccessToken=" + rs.getString("OAuthAccessToken") + ";" + base;
		assertEquals(1, rows(run(fresh, "SELECT Id FROM Accounts WHERE Id = '1002'")).size());
	}

	@Test
	public void customSchemaIsQueriedFromLocation() throws Exception {
		String settings = auth + ";Profile=30001;Location=" + tmp.newFolder();
		ResultSet rs = run(settings, "EXEC CreateCustomSchema TableName = 'Visits', Dimensions = 'Country', Metrics = 'Sessions'");
		assertTrue(rs.next());
		assertEquals("true", rs.getString("Success"));
		assertEquals(Arrays.asList(Arrays.asList("France", 10), Arrays.asList("Germany", 41), Arrays.asList("United States", 5)),
			rows(run(settings, "SELECT Country, Sessions FROM visits WHERE StartDate = '2015-11-30' AND EndDate = '2015-12-02'")));
	}

	@Test
	public void refusals() throws Exception {
		SQLException e = refused(auth, "UPDATE Accounts SET Name = ? WHERE Id = '1001'", "x");
		assertEquals(500, e.getErrorCode());
		assertEquals("Not implemented", e.getMessage());
		assertTrue(refused(client, "EXEC CreateCustomSchema TableName = 'T'").getMessage().contains("Metrics"));
		assertTrue(refused(auth, "SELECT * FROM Nowhere").getMessage().contains("Nowhere"));
		assertTrue(refused(auth, "SELECT Id FROM Accounts WHERE Id = ?").getMessage().contains("parameter 1"));
		assertTrue(refused(auth, "SELECT Id Accounts").getMessage().contains("FROM"));
	}

	@Test
	public void closeRunsSysDisconnectWithTheConnectionId() throws Exception {
		File location = tmp.newFolder();
		// a sys_disconnect in Location stands in for the built-in one and shows what close() gives it
		Files.write(new File(location, "sys_disconnect.RSD").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
			+ "<rsb:throw code=\"499\" desc=\"id [_connection._userconnection]\"/></rsb:script>").getBytes("UTF-8"));
		Connection c = DriverManager.getConnection("jdbc:googleanalytics:Location=" + location);
		try {
			c.close();
			fail();
		}
		catch (SQLException e) {
			assertEquals(499, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().matches("id [0-9]+"));
		}
		assertTrue(c.isClosed());
	}

	@Test
	public void logRotatesAtMaxLogFileSize() throws Exception {
		File dir = tmp.newFolder();
		try (Connection c = DriverManager.getConnection("jdbc:googleanalytics:" + auth + ";Logfile=" + dir + "/ga-?.log;MaxLogFileSize=50")) {
			Statement st = c.createStatement();
			st.executeQuery("SELECT Id FROM Accounts");
			st.executeQuery("SELECT Id FROM Segments");
		}
		String first = new String(Files.readAllBytes(new File(dir, "ga-0.log").toPath()), "UTF-8");
		String second = new String(Files.readAllBytes(new File(dir, "ga-1.log").toPath()), "UTF-8");
		assertEquals(50, first.length());
		assertEquals("Executing: SELECT Id FROM Accounts\nRows: 2\nExecuting: SELECT Id FROM Segments\nRows: 3\n", first + second);
	}
}
