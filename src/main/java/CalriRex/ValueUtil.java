package CalriRex;

import java.util.regex.Pattern;

public class ValueUtil {

	// xsi:nil="true", as written in an attribute list; the quotes may be single or missing
	private static final Pattern NIL = Pattern.compile("xsi:nil\\s*=\\s*([\"']?)(true|1)\\1", Pattern.CASE_INSENSITIVE);

	/**
	 * A value is nil when it is null or is an xsi:nil form.
	 */
	public static boolean isNil(String value) {
		return value == null || NIL.matcher(value.trim()).matches();
	}
}
