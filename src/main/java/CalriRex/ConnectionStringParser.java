/*
 * Scans left to right, one pair per step, finding each pair by its '=' and the next ';'.
 */
package CalriRex;

import java.util.Hashtable;

/**
 * Reads "a=b;c='d;e'" into a table. A quoted value is taken whole, and everything after the first
 * '=' of a pair is its value, so "Other=BaseURL=http://host" keeps "BaseURL=http://host".
 */
public class ConnectionStringParser {

	public static Hashtable parse(String s) {
		Hashtable result = new Hashtable();
		int i = 0;
		int n = s.length();
		while (i < n) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			// In "x;a=b" the ';' comes before the '=', so "x" is skipped and the scan resumes at
			// "a=b".
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// a part with no '=' carries no setting
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String key = s.substring(i, eq).trim();
			int v = eq + 1;
			while (v < n && s.charAt(v) == ' ')
				v++;
			String value;
			if (v < n && (s.charAt(v) == '\'' || s.charAt(v) == '"')) {
				int close = s.indexOf(s.charAt(v), v + 1);
				if (close < 0)
					close = n;
				// An unclosed quote runs to the end; after a closing quote, any text up to the
				// next ';' is dropped.
				value = s.substring(v + 1, close);
				semi = s.indexOf(';', close);
			} else {
				// The value is not trimmed, so "a= b" keeps " b".
				value = semi < 0 ? s.substring(eq + 1) : s.substring(eq + 1, semi);
			}
			// Empty keys are dropped, and a repeated key keeps its last value.
			if (key.length() > 0)
				result.put(key, value);
			i = semi < 0 ? n : semi + 1;
		}
		return result;
	}
}
