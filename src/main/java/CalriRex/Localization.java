/*
 * Holds one process-wide language code, English by default, that any caller can read or replace.
 */
package CalriRex;

/**
 * The language the driver speaks in, set once when the driver class loads.
 */
public class Localization {

	private static String language = "en";

	public static void setLanguage(String lang) {
		language = lang;
	}

	public static String getLanguage() {
		return language;
	}
}
