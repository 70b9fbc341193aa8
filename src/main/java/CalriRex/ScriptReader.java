/*
 * A one-pass scanner over the text with a cursor i. parse jumps from '<' to '<' and appends
 * decoded text to the open element. It skips comments, processing instructions and declarations,
 * copies CDATA raw, and tracks the open element through parent links. read then builds the nodes
 * bottom-up, so one unknown rsb element fails the whole read. Each reader object serves a single
 * read.
 */
package CalriRex;

/**
 * Reads script text into an XmlElement tree and builds the Node of each rsb element. Lenient, as
 * the scripts are: attribute values may go unquoted, and prefixes need no declaration.
 */
public class ScriptReader {

	private String s;
	private int i;

	private ScriptReader(String text) {
		s = text;
	}

	public static XmlElement read(String text) throws TagException {
		XmlElement root = new ScriptReader(text).parse();
		if (root == null)
			throw new TagException("rsb:script", "The script holds no element.", null);
		buildNodes(root);
		return root;
	}

	private XmlElement parse() throws TagException {
		XmlElement root = null;
		XmlElement current = null;
		int n = s.length();
		while (i < n) {
			int lt = s.indexOf('<', i);
			if (lt < 0)
				lt = n;
			// Text before the root or after it closes has no open element and is dropped.
			if (current != null && lt > i)
				current.text += decode(s.substring(i, lt));
			i = lt;
			if (i >= n)
				break;
			if (s.startsWith("<!--", i)) {
				i = skipPast("-->");
			} else if (s.startsWith("<![CDATA[", i)) {
				int end = s.indexOf("]]>", i);
				if (end < 0)
					end = n;
				if (current != null)
					current.text += s.substring(i + 9, end);
				i = Math.min(n, end + 3);
			} else if (s.startsWith("<?", i) || s.startsWith("<!", i)) {
				i = skipPast(">");
			} else if (s.startsWith("</", i)) {
				int end = s.indexOf('>', i);
				if (end < 0)
					end = n;
				// Matching is on the exact name, and any unclosed elements in between are closed
				// with it.
				String name = s.substring(i + 2, end).trim();
				// close up to the element of that name; a stray end tag is passed over
				for (XmlElement e = current; e != null; e = e.parent) {
					if (e.name.equals(name)) {
						current = e.parent;
						break;
					}
				}
				i = Math.min(n, end + 1);
			} else {
				XmlElement e = readStartTag(current);
				if (root == null)
					root = e;
				else if (current == null)
					throw new TagException(e.name, "A script has one root element.", e);
				// readStartTag leaves i just past the tag, so "/>" two characters back marks an
				// empty element that is never opened.
				if (!s.startsWith("/>", i - 2))
					current = e;
			}
		}
		return root;
	}

	private int skipPast(String end) {
		int e = s.indexOf(end, i);
		return e < 0 ? s.length() : e + end.length();
	}

	private XmlElement readStartTag(XmlElement parent) {
		int start = i;
		// Steps over the '<'.
		i++;
		String name = readName();
		XmlElement e = new XmlElement(name, parent, start);
		int n = s.length();
		while (true) {
			skipSpace();
			if (i >= n)
				break;
			if (s.charAt(i) == '>') {
				i++;
				break;
			}
			if (s.startsWith("/>", i)) {
				i += 2;
				break;
			}
			String attr = readName();
			// A character that ends a name at once, such as a stray '=', is skipped one at a time.
			if (attr.length() == 0) {
				i++;
				continue;
			}
			skipSpace();
			// An attribute without '=' gets "", as flag does in <rsb:x flag>.
			String value = "";
			if (i < n && s.charAt(i) == '=') {
				i++;
				skipSpace();
				if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					// There is no escaping inside quotes; an unclosed quote runs to the end of the
					// text.
					int close = s.indexOf(s.charAt(i), i + 1);
					if (close < 0)
						close = n;
					value = s.substring(i + 1, close);
					i = Math.min(n, close + 1);
				} else {
					int v = i;
					// An unquoted value stops at whitespace, '>' or "/>", so a=b/> gives "b".
					while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '>' && !s.startsWith("/>", i))
						i++;
					value = s.substring(v, i);
				}
			}
			e.attributes.put(attr, decode(value));
		}
		return e;
	}

	private String readName() {
		int start = i;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<')
				break;
			i++;
		}
		return s.substring(start, i);
	}

	private void skipSpace() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private static String decode(String t) {
		if (t.indexOf('&') < 0)
			return t;
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	// Children first, so a node sees its children's nodes in place.
	private static void buildNodes(XmlElement e) throws TagException {
		for (int k = 0; k < e.children.size(); k++)
			buildNodes((XmlElement) e.children.get(k));
		// The prefix must be exactly "rsb"; other elements keep a null node.
		if (!e.getPrefix().equals("rsb"))
			return;
		String local = e.getLocalName();
		if (local.equals("finally"))
			e.node = new FinallyElement(e);
		else if (local.equals("info"))
			e.node = new InfoElement(e);
		else if (ScriptElement.handles(local))
			e.node = new ScriptElement(e);
		else
			throw new TagException(e.name, "Unknown element " + e.name + ".", e);
	}
}
