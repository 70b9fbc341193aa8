/*
 * Callers fill it with setProperty, call prepare once all settings are in, and then log through
 * it. The id, the log stream and the verbosity sit beside the table.
 */
package CalriRex;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * The settings of one connection, by name in any case (keys are kept lower-case). The operations get
 * this table as their caller's settings.
 */
public class ConnectionSettings extends Hashtable {

	/**
	 * Bumped under the class lock, so connections built on several threads still get distinct ids
	 * 1, 2, 3.
	 */
	private static int nextId = 0;

	public String product;
	public String url;
	// names this connection's kept HTTP client and its _connection._userconnection
	public String connectionId;
	// the connection's log, or null when no Logfile is set
	public PrintStream log;
	public int verbosity = 1;

	public ConnectionSettings(String product) {
		this.product = product;
		synchronized (ConnectionSettings.class) {
			connectionId = "" + (++nextId);
		}
	}

	public void setProperty(String name, String value) {
		// Hashtable refuses null values, so a null is kept as "".
		put(name.toLowerCase(), value == null ? "" : value);
	}

	// "" for a setting that was never given
	public String getProperty(String name) {
		Object v = get(name.toLowerCase());
		return v == null ? "" : v.toString();
	}

	/**
	 * Applies the settings once all are in: the "name=value" pairs of Other become settings of their
	 * own, and a Logfile opens the connection's log.
	 */
	public void prepare() throws Exception {
		Hashtable other = ConnectionStringParser.parse(getProperty("Other"));
		for (java.util.Enumeration en = other.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			// This goes through setProperty, so an Other pair overrides a directly given setting
			// of the same name, in any case.
			setProperty(key.trim(), ((String) other.get(key)).trim());
		}
		if (getProperty("Verbosity").length() > 0)
			verbosity = Integer.parseInt(getProperty("Verbosity"));
		String logfile = getProperty("Logfile");
		if (logfile.length() > 0) {
			long max = getProperty("MaxLogFileSize").length() > 0 ? Long.parseLong(getProperty("MaxLogFileSize")) : 0;
			log = new PrintStream(new RotatingFileOutputStream(logfile, max, true), true, "UTF-8");
		}
	}

	// Writes a line to the log when the connection logs at this verbosity or more.
	public void log(int level, String message) {
		// At the default verbosity of 1, level 1 lines are written, and level 2 lines need a
		// Verbosity of 2 or more.
		if (log != null && verbosity >= level)
			log.println(message);
	}
}
