/*
 * Holds process-wide static slots for a file location and an application context object, with
 * setters and getters; the three FileLocation getters all return the same stored value.
 */
package CalriRex;

/**
 * What the host program hands the engine: the request being served and the application context.
 * Both stay null where no host set them, as under the JDBC driver.
 */
public class Platform {

	private static FileLocation location = null;
	private static Object applicationContext = null;

	public static void setFileLocation(FileLocation fl) {
		location = fl;
	}

	public static FileLocation getFileLocation() {
		return location;
	}

	public static FileLocation getCurrentContext() {
		return location;
	}

	public static FileLocation currentRequest() {
		return location;
	}

	public static void setApplicationContext(Object context) {
		applicationContext = context;
	}

	public static Object getApplicationContext() {
		return applicationContext;
	}
}
