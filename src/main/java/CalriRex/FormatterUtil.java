/*
 * Gathers small helpers for formatters: their naming, empty checks, exception messages and date
 * parsing with Joda-Time.
 */
package CalriRex;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class FormatterUtil {

	// A formatter's name in values: its simple class name less "Function", lower-cased. Takes the
	// formatter or its class.
	public static String getName(Object formatter) {
		Class c = formatter instanceof Class ? (Class) formatter : formatter.getClass();
		String name = c.getSimpleName();
		if (name.endsWith("Function"))
			name = name.substring(0, name.length() - "Function".length());
		return name.toLowerCase();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/**
	 * Reads a date in the given format, or else in the first of the settings' forms that takes the
	 * whole value.
	 */
	public static LocalDateTime parseDate(String value, DateSettings settings, String inputFormat) throws SchemaException {
		if (value == null)
			throw new SchemaException("date", "No date to read.");
		// An empty inputFormat counts as none; an empty settings list goes straight to the error.
		String[] formats = inputFormat != null && inputFormat.length() > 0 ? new String[] { inputFormat } : settings.formats;
		for (int i = 0; i < formats.length; i++) {
			try {
				// The value is trimmed first. Joda throws IllegalArgumentException both for text
				// that does not fit and for a bad pattern, so either case moves on to the next
				// form.
				return DateTimeFormat.forPattern(formats[i]).parseLocalDateTime(value.trim());
			}
			catch (IllegalArgumentException e) {
				// not this form; try the next
			}
		}
		throw new SchemaException("date", "Unable to read the date '" + value + "'.");
	}
}
