package CalriRex;

/**
 * Name patterns with * for any run and ? for one character, in any case.
 */
public class Wildcard {

	public static boolean matches(String name, String pattern) {
		return matches(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	private static boolean matches(String s, int i, String p, int j) {
		if (j == p.length())
			return i == s.length();
		char c = p.charAt(j);
		if (c == '*') {
			for (int k = i; k <= s.length(); k++)
				if (matches(s, k, p, j + 1))
					return true;
			return false;
		}
		return i < s.length() && (c == '?' || c == s.charAt(i)) && matches(s, i + 1, p, j + 1);
	}
}
