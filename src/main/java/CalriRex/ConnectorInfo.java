/*
 * Pairs a connector class name with its jar file; the connector name is derived on each call.
 */
package CalriRex;

import java.io.File;

/**
 * A connector class found in a plug-in jar, named by its lower-cased simple class name.
 */
public class ConnectorInfo {

	private String className;
	private File file;

	public ConnectorInfo(String className, File file) {
		this.className = className;
		this.file = file;
	}

	public static String toConnectorName(String className) {
		// "a.b.MyConnector" gives "myconnector"; with no dot, the whole name is lower-cased.
		return className.substring(className.lastIndexOf('.') + 1).toLowerCase();
	}

	public String getName() {
		return toConnectorName(className);
	}

	public File getFile() {
		return file;
	}
}
