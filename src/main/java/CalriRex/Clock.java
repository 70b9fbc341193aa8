/*
 * Formats the current local time to the second, with no zone offset, using a new SimpleDateFormat
 * on each call so that no formatter instance is shared between threads.
 */
package CalriRex;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Clock {

	// the time now as text, for a log entry
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
