package CalriRex;

import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Parses a document with the JDK's DOM parser and walks it with simple paths: "/a/b" from the
 * root, "b/c" from the current element, "[n]" for the n-th child element, "b[n]" for the n-th
 * child named b, ".." for the parent. Names match the local name (or the name as written).
 *
 * Namespaces are resolved here rather than by the DOM parser, so that undeclared prefixes can be
 * let through (IgnoreBadElementPrefixes, IgnoreBadAttributePrefixes).
 *
 * Errors: 101 the document cannot be parsed or has an undeclared prefix, 102 a path that is
 * malformed or matches nothing, or no document.
 */
public class XPathParser {

	// The current element's attributes (XmlAttribute), without namespace declarations.
	Vector elementAttributes = new Vector();

	// The namespaces (XmlNamespace) in scope at the current element; callers may add their own.
	private Vector namespaces = new Vector();
	private Vector children = new Vector();
	private Document doc;
	private Element current;

	private boolean buildDom = true;
	private boolean cacheContent = true;
	private boolean preserveWhitespace = false;
	private boolean ignoreBadAttributePrefixes = true;
	private boolean ignoreBadElementPrefixes = true;

	public XPathParser(Object owner, Object wrapper) {
	}

	/**
	 * Without the DOM the document is only checked, and paths cannot be used.
	 */
	public void setBuildDom(boolean value) throws ComponentException {
		buildDom = value;
	}

	/**
	 * Without the cached content getSubTree gives "".
	 */
	public void setCacheContent(boolean value) throws ComponentException {
		cacheContent = value;
	}

	public String config(ConfigEntry e) throws ComponentException {
		boolean value;
		if (e.hasName("IgnoreBadAttributePrefixes"))
			value = ignoreBadAttributePrefixes;
		else if (e.hasName("IgnoreBadElementPrefixes"))
			value = ignoreBadElementPrefixes;
		else if (e.hasName("CacheContent"))
			value = cacheContent;
		else if (e.hasName("PreserveWhitespace"))
			value = preserveWhitespace;
		else
			throw new ComponentException(153, "Unknown setting: " + e.getName() + ".");
		if (e.isQuery())
			return String.valueOf(value);
		value = e.getBooleanValue();
		if (e.hasName("IgnoreBadAttributePrefixes"))
			ignoreBadAttributePrefixes = value;
		else if (e.hasName("IgnoreBadElementPrefixes"))
			ignoreBadElementPrefixes = value;
		else if (e.hasName("CacheContent"))
			cacheContent = value;
		else
			preserveWhitespace = value;
		return "";
	}

	/**
	 * Parses the text, or the file it names when isFile is true, and moves to the root element.
	 */
	public void parse(String text, boolean isFile) throws ComponentException {
		reset();
		Document d;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			if (isFile)
				d = f.newDocumentBuilder().parse(new File(text));
			else
				d = f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		} catch (Exception e) {
			throw new ComponentException(101, "XML parse error: " + e.getMessage());
		}
		checkPrefixes(d.getDocumentElement());
		if (buildDom) {
			doc = d;
			current = d.getDocumentElement();
			load();
		}
	}

	public void reset() {
		doc = null;
		current = null;
		elementAttributes.clear();
		namespaces.clear();
		children.clear();
	}

	public void dispose() {
		reset();
	}

	public boolean hasXPath(String path) {
		try {
			return find(path) != null;
		} catch (ComponentException e) {
			return false;
		}
	}

	public boolean hasNode(String path) {
		return hasXPath(path);
	}

	public void setXPath(String path) throws ComponentException {
		Element e = find(path);
		if (e == null)
			throw new ComponentException(102, "XPath not found: " + path);
		current = e;
		load();
	}

	/**
	 * The text of the element at the path, or of the attribute when the last step is "@name". ""
	 * when nothing matches. The current element does not move.
	 */
	public String getAttributeValue(String path) {
		String attr = null;
		int at = path.lastIndexOf('@');
		if (at >= 0 && (at == 0 || path.charAt(at - 1) == '/')) {
			attr = path.substring(at + 1);
			path = path.substring(0, at);
		}
		Element e;
		try {
			e = find(path);
		} catch (ComponentException ex) {
			return "";
		}
		if (e == null)
			return "";
		if (attr == null)
			return text(e, false);
		return e.hasAttribute(attr) ? e.getAttribute(attr) : "";
	}

	public String getElementName() {
		return current != null ? localName(current.getNodeName()) : "";
	}

	public String getPrefix() {
		return current != null ? prefix(current.getNodeName()) : "";
	}

	public String getNamespaceUri() {
		if (current == null)
			return "";
		String uri = resolve(current, prefix(current.getNodeName()));
		return uri != null ? uri : "";
	}

	/**
	 * The element's own text, without that of its children.
	 */
	public String getText() {
		return current != null ? text(current, false) : "";
	}

	/**
	 * The text of the element and of every element under it.
	 */
	public String getXmlText() {
		return current != null ? text(current, true) : "";
	}

	/**
	 * The element's own text as written, whitespace kept.
	 */
	public String getNodeValue() {
		return current != null ? ownText(current) : "";
	}

	/**
	 * The markup of the current element and everything under it.
	 */
	public String getSubTree() {
		if (current == null || !cacheContent)
			return "";
		LSSerializer w = ((DOMImplementationLS) doc.getImplementation()).createLSSerializer();
		w.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		w.getDomConfig().setParameter("namespaces", Boolean.FALSE);
		return w.writeToString(current);
	}

	public Vector getAttributes() {
		return elementAttributes;
	}

	public Vector getChildren() {
		return children;
	}

	public Vector getNamespaces() {
		return namespaces;
	}

	public int getNamespaceCount() {
		return namespaces.size();
	}

	public XmlNamespace getNamespace(int i) {
		return (XmlNamespace) namespaces.elementAt(i);
	}

	private Element find(String path) throws ComponentException {
		if (doc == null)
			throw new ComponentException(102, "No XML document.");
		Element e = current;
		if (path.startsWith("/")) {
			e = null;
			path = path.substring(1);
		}
		String steps[] = path.split("/");
		for (int s = 0; s < steps.length; s++) {
			String step = steps[s].trim();
			if (step.length() == 0 || step.equals("."))
				continue;
			if (step.equals("..")) {
				if (e == null || !(e.getParentNode() instanceof Element))
					return null;
				e = (Element) e.getParentNode();
				continue;
			}
			String name = step;
			int index = 1;
			int br = step.indexOf('[');
			if (br >= 0) {
				name = step.substring(0, br);
				try {
					index = Integer.parseInt(step.substring(br + 1, step.indexOf(']', br)).trim());
				} catch (RuntimeException ex) {
					throw new ComponentException(102, "Bad XPath step: " + step);
				}
			}
			Vector candidates = new Vector();
			if (e == null)
				candidates.add(doc.getDocumentElement());
			else
				childElements(e, candidates);
			Element found = null;
			for (int i = 0, n = 0; i < candidates.size() && found == null; i++) {
				Element c = (Element) candidates.elementAt(i);
				if (name.length() == 0 || name.equals(c.getNodeName()) || name.equals(localName(c.getNodeName())))
					if (++n == index)
						found = c;
			}
			if (found == null)
				return null;
			e = found;
		}
		return e;
	}

	// Refills the lists that describe the current element.
	private void load() {
		elementAttributes.clear();
		namespaces.clear();
		children.clear();
		NamedNodeMap attrs = current.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!isDeclaration(a.getName()))
				elementAttributes.add(new XmlAttribute(a.getName(), a.getValue()));
		}
		Vector seen = new Vector();
		for (Node n = current; n instanceof Element; n = n.getParentNode()) {
			attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				if (!isDeclaration(a.getName()))
					continue;
				String p = a.getName().equals("xmlns") ? "" : a.getName().substring(6);
				// an inner declaration hides an outer one of the same prefix
				if (!seen.contains(p)) {
					seen.add(p);
					namespaces.add(new XmlNamespace(a.getValue(), p));
				}
			}
		}
		childElements(current, children);
	}

	private void checkPrefixes(Element e) throws ComponentException {
		String p = prefix(e.getNodeName());
		if (p.length() > 0 && resolve(e, p) == null && !ignoreBadElementPrefixes)
			throw new ComponentException(101, "Undeclared element prefix: " + e.getNodeName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			p = prefix(name);
			if (p.length() > 0 && !isDeclaration(name) && resolve(e, p) == null && !ignoreBadAttributePrefixes)
				throw new ComponentException(101, "Undeclared attribute prefix: " + name);
		}
		Vector kids = new Vector();
		childElements(e, kids);
		for (int i = 0; i < kids.size(); i++)
			checkPrefixes((Element) kids.elementAt(i));
	}

	// The URI declared for the prefix on the element or above it; null when undeclared.
	private static String resolve(Element e, String prefix) {
		if (prefix.equals("xml"))
			return "http://www.w3.org/XML/1998/namespace";
		String decl = prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
		for (Node n = e; n instanceof Element; n = n.getParentNode())
			if (((Element) n).hasAttribute(decl))
				return ((Element) n).getAttribute(decl);
		return prefix.length() == 0 ? "" : null;
	}

	private String text(Element e, boolean deep) {
		String t = deep ? e.getTextContent() : ownText(e);
		return preserveWhitespace ? t : t.trim();
	}

	private static String ownText(Element e) {
		StringBuffer sb = new StringBuffer();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		return sb.toString();
	}

	private static void childElements(Element e, Vector into) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				into.add(n);
	}

	private static boolean isDeclaration(String attrName) {
		return attrName.equals("xmlns") || attrName.startsWith("xmlns:");
	}

	private static String prefix(String name) {
		int colon = name.indexOf(':');
		return colon < 0 ? "" : name.substring(0, colon);
	}

	private static String localName(String name) {
		return name.substring(name.indexOf(':') + 1);
	}
}
