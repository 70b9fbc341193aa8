/*
 * Reads name, e-mail and key from the reader handed to setResponseReader, so that method has to be
 * called before install. All three answers are read before any request, so a blank answer stops
 * the install with nothing sent. The form then goes to the server named by the license.server
 * system property, or to the built-in address when that property is unset. The licence is stored
 * only when the status is 200.
 */
package cdata.jdbc.googleanalytics;

import CalriRex.ComponentException;
import CalriRex.HttpBase;
import CalriRex.LicenseManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.net.URLEncoder;

/**
 * Installs a licence: asks for name, e-mail and key, sends them with this machine's node id to
 * the licence server, and stores the licence only when the server accepts it.
 */
public class googleanalytics2015LicenseInstaller {

	/**
	 * Setting this system property for a run replaces DEFAULT_SERVER.
	 */
	private static final String SERVER_PROPERTY = "license.server";
	private static final String DEFAULT_SERVER = "https://licensing.example.com/activate";
	private static final int PRODUCT = 13;

	private BufferedReader reader;

	public void setResponseReader(Reader r) {
		reader = new BufferedReader(r);
	}

	public void install() throws Exception {
		String name = ask("Name");
		String email = ask("E-mail");
		String key = ask("Licence key");
		// Every value is URL-encoded as UTF-8, so characters such as & or = in a name cannot split
		// the form.
		String body = "product=" + PRODUCT
			+ "&node=" + URLEncoder.encode(LicenseManager.LIC_GETNODEID(), "UTF-8")
			+ "&name=" + URLEncoder.encode(name, "UTF-8")
			+ "&email=" + URLEncoder.encode(email, "UTF-8")
			+ "&key=" + URLEncoder.encode(key, "UTF-8");
		HttpBase http = new HttpBase(null, null);
		http.setURL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
		http.setRequestContentType("application/x-www-form-urlencoded; charset=UTF-8");
		http.setPostData(body.getBytes("UTF-8"));
		try {
			http.performAction(2);
		}
		catch (ComponentException e) {
			// 151 is a refusal, with the server's answer kept
			if (e.getCode() != 151)
				throw e;
		}
		// The answer is read even after a refusal, so the exception below can quote the server's
		// text.
		String answer = new String(http.getResponseData(), "UTF-8").trim();
		int status = http.getStatusCode();
		if (status != 200)
			throw new Exception("The licence server refused the licence (HTTP " + status + "): " + answer);
		// Reached only with status 200; every other status has thrown above, so no licence is
		// stored then.
		LicenseManager.storeLicense(PRODUCT, name, email, key);
		System.out.println("Licence installed. " + answer);
	}

	// A blank answer ends the install before anything is sent.
	private String ask(String label) throws Exception {
		System.out.print(label + ": ");
		System.out.flush();
		String line = reader.readLine();
		if (line == null || line.trim().length() == 0)
			throw new Exception("The " + label.toLowerCase() + " must not be blank; nothing was sent.");
		return line.trim();
	}
}
