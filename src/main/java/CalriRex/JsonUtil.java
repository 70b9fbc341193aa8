/*
 * Escapes text for use inside a JSON string literal.
 */
package CalriRex;

/**
 * Text for JSON documents.
 */
public class JsonUtil
{
	/**
	 * The content of a JSON string for the text, without the quotes. Null gives an empty string,
	 * since an error may carry no message.
	 */
	public static String escape(String s)
	{
		if (s == null) return "";
		// The capacity is the length plus 16, which leaves room for a few escapes before the
		// buffer grows.
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				// JSON allows no raw control characters in a string.
				if (c < 0x20)
				{
					String hex = Integer.toHexString(c);
					sb.append("\\u00").append(hex.length() < 2 ? "0" + hex : hex);
				}
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
