/*
 * Runs GoogleAnalyticsDriverMain in a child JVM with this test's classpath, with system properties
 * pointing the licence folder at a fresh temporary directory and the licence URL at a local server
 * process started once for the class. run writes the given answers to the child's standard input,
 * closes it, and returns the exit status with all merged output. Tests cover version and node id
 * output, usage on an unknown option, refusal to run without a licence, and failed installs that
 * leave the folder empty.
 */
package cdata.jdbc.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CalriRex.LicenseManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs main as the user does, in a child java, with the licence folder in a temp directory and
// the installer pointed at the stand-in licence server.
public class GoogleAnalyticsDriverMainTest {

	private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	private static Process licenseServer;
	private static String serverUrl;
	private static File licenseDir;

	@BeforeClass
	public static void startLicenseServer() throws Exception {
		licenseDir = Files.createTempDirectory("licenses").toFile();
		// Port 0 lets the server choose its port; the first line it prints carries the base URL,
		// to which "activate" is appended.
		licenseServer = new ProcessBuilder(JAVA, "stubs/LicenseServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(licenseServer.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("LicenseServer listening on http://127.0.0.1:"));
		serverUrl = line.substring(line.indexOf("http://")) + "activate";
	}

	@AfterClass
	public static void stopLicenseServer() {
		licenseServer.destroy();
	}

	// Returns the exit status followed by everything the child printed.
	private static String[] run(String input, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "-Dlicense.dir=" + licenseDir,
			"-Dlicense.server=" + serverUrl, "-cp", System.getProperty("java.class.path"),
			GoogleAnalyticsDriverMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Input is written and closed first, so a child reading answers meets end of input after
		// the given lines.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes("UTF-8"));
		in.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream s = p.getInputStream();
		byte[] b = new byte[4096];
		// Output is read to end of stream before waitFor, so the child never waits on a full
		// output pipe.
		for (int n; (n = s.read(b)) > 0;)
			out.write(b, 0, n);
		return new String[] { String.valueOf(p.waitFor()), out.toString("UTF-8") };
	}

	@Test
	public void versionAndNodeIdPrintAndExit() throws Exception {
		String[] r = run("", "-version");
		assertEquals("0", r[0]);
		assertTrue(r[1], r[1].contains("JDBC Driver for Google Analytics 2015 (Build: 15.0.5816.0)"));
		r = run("", "--nodeid");
		assertEquals("0", r[0]);
		// The same id in another process: it comes from the machine, not from the run.
		assertEquals(LicenseManager.LIC_GETNODEID(), r[1].trim());
		assertTrue(r[1], r[1].trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
	}

	@Test
	public void unknownOptionPrintsUsageAndFails() throws Exception {
		String[] r = run("", "-daemon");
		// Exit status 255 is what the child reports for every refusal checked here.
		assertEquals("255", r[0]);
		assertTrue(r[1], r[1].contains("Unknown option: -daemon") && r[1].contains("Usage:") && r[1].contains("-license"));
	}

	@Test
	public void daemonRefusesWithoutLicence() throws Exception {
		String[] r = run("");
		assertEquals("255", r[0]);
		assertTrue(r[1], r[1].contains("Error: No valid licence for ExampleCo JDBC Driver For Google Analytics 2015"));
		assertTrue(r[1], r[1].contains("-license option"));
		assertFalse(r[1], r[1].contains("Running"));
	}

	@Test
	public void installRefusedByServerStoresNothing() throws Exception {
		String[] r = run("Ann Lee\nann@example.com\nAB12-CD34\n", "-license");
		assertEquals("255", r[0]);
		assertTrue(r[1], r[1].contains("Error: The licence server refused the licence (HTTP 403): The licence key is not recognised."));
		// A refused install must leave the licence folder empty.
		assertEquals(0, licenseDir.list().length);
	}

	@Test
	public void blankAnswerIsRefusedBeforeAnyRequest() throws Exception {
		// A key of only spaces counts as blank and is refused before any request.
		String[] r = run("Ann Lee\nann@example.com\n  \n", "-license");
		assertEquals("255", r[0]);
		// Sent, it would have met the refusing server's answer instead.
		assertTrue(r[1], r[1].contains("Error: The licence key must not be blank; nothing was sent."));
		assertEquals(0, licenseDir.list().length);
	}
}
