/*
 * describe gives the class and message on one line, starting with a space. format prints the whole
 * stack trace into a StringWriter.
 */
package CalriRex;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of an exception for messages and logs.
 */
public class StackTrace {

	// The exception's class and message, for appending to a message of one's own.
	public static String describe(Throwable t) {
		// A null message comes out as "null".
		return " " + t.getClass().getName() + ": " + t.getMessage();
	}

	// The whole stack trace.
	public static String format(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
