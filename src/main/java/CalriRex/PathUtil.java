/*
 * Holds a process-wide flag that disables event scripts, and joins relative file names onto a base
 * folder.
 */
package CalriRex;

import java.io.File;

public class PathUtil {

	// set by a host that gives scripts no file access, so no event script is queued
	private static boolean disabled = false;

	public static void setDisabled(boolean value) {
		disabled = value;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	public static String combine(String dir, String name) {
		return new File(dir, name).getPath();
	}

	// A name is taken as it is when absolute, else within the base folder.
	public static String resolve(Writer writer, String baseDir, String name) {
		// Example: /data/x.rsb is returned as it is, while x.rsb with base /app becomes
		// /app/x.rsb.
		if (new File(name).isAbsolute())
			return name;
		return combine(baseDir, name);
	}
}
