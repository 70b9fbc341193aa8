/*
 * Holds one ordered array of date patterns. A single shared instance carries the default list,
 * running from full timestamps down to forms that hold only a date.
 */
package CalriRex;

/**
 * The date forms that formatters read when no input format is given, tried in order.
 */
public class DateSettings {

	private static DateSettings defaultSettings = new DateSettings(new String[] {
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
		"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" });

	public String[] formats;

	public DateSettings(String[] formats) {
		this.formats = formats;
	}

	public static DateSettings getDefault() {
		return defaultSettings;
	}
}
