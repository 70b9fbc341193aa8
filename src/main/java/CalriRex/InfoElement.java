/*
 * Builds a script's rsb:info description from its parsed element: title and desc, where desc falls
 * back to the description attribute, plus the attributes of each attr, input and output child in
 * document order. read parses a whole script and returns the Node of the first top-level child
 * that is an info element.
 */
package CalriRex;

import java.util.Vector;

/**
 * The Node of rsb:info: the script's description, not run. Each attr, input and output child is
 * kept as the item of its attributes as written (name, xs:type, key, readonly, required, desc,
 * default, values and the other: flags).
 */
public class InfoElement implements Node {

	public String title;
	public String desc;
	public Vector attrs = new Vector();
	public Vector inputs = new Vector();
	public Vector outputs = new Vector();

	public InfoElement(XmlElement element) {
		title = element.getAttribute("title");
		desc = element.getAttribute("desc");
		if (desc == null)
			desc = element.getAttribute("description");
		Vector children = element.getChildren();
		for (int k = 0; k < children.size(); k++) {
			XmlElement child = (XmlElement) children.get(k);
			String name = child.getLocalName();
			// Children with any other local name are skipped; each kept entry is the child's
			// attributes field itself, added by reference.
			if (name.equals("attr"))
				attrs.add(child.attributes);
			else if (name.equals("input"))
				inputs.add(child.attributes);
			else if (name.equals("output"))
				outputs.add(child.attributes);
		}
	}

	public void write(Writer writer) {
	}

	// The info of a script's text, or null where it has none.
	public static InfoElement read(String scriptText) throws IOException2 {
		Vector children = ScriptReader.read(scriptText).getChildren();
		for (int k = 0; k < children.size(); k++) {
			// Only direct children of the parsed root are searched, so an info element nested
			// deeper is not found.
			Object node = ((XmlElement) children.get(k)).node;
			if (node instanceof InfoElement)
				return (InfoElement) node;
		}
		return null;
	}
}
