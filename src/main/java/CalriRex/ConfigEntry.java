/*
 * Splits the request once, at its first '='; after that the accessors only read the stored name
 * and value.
 */
package CalriRex;

/**
 * One configuration request: "name=value" sets a value, a plain "name" asks for it.
 */
public class ConfigEntry {

	private String name;
	private String value;

	public ConfigEntry(String request) {
		// "a=b=c" gives name "a" and value "b=c"; "a=" gives value "", which is not a query.
		int eq = request.indexOf('=');
		if (eq < 0) {
			name = request.trim();
		} else {
			name = request.substring(0, eq).trim();
			// Unlike the name, the value is not trimmed; the number and boolean readers trim it
			// themselves.
			value = request.substring(eq + 1);
		}
	}

	public boolean hasName(String n) {
		return name.equalsIgnoreCase(n);
	}

	public String getName() {
		return name;
	}

	public boolean isQuery() {
		return value == null;
	}

	public boolean isGet() {
		return isQuery();
	}

	public String getValue() {
		return value;
	}

	/**
	 * True for "true" in any case or for "1", and false for anything else; it needs a value, so it
	 * cannot be used on a query.
	 */
	public boolean getBoolean() {
		return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
	}

	public boolean getBooleanValue() {
		return getBoolean();
	}

	public int getInt() {
		return Integer.parseInt(value.trim());
	}
}
