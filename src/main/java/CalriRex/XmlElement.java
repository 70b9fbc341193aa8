package CalriRex;

import java.util.Vector;

/**
 * One element of a script as read from its text, with the Node built for it.
 */
public class XmlElement {

	public String name;
	public EventData attributes = new EventData();
	public XmlElement parent;
	public Vector children = new Vector();
	public String text = "";
	public int position;
	public Object node;

	public XmlElement(String name, XmlElement parent, int position) {
		this.name = name;
		this.parent = parent;
		this.position = position;
		if (parent != null)
			parent.children.add(this);
	}

	public String getName() {
		return name;
	}

	public String getLocalName() {
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	public String getPrefix() {
		int colon = name.indexOf(':');
		return colon < 0 ? "" : name.substring(0, colon);
	}

	public XmlElement getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public String getAttribute(String attr) {
		return attributes.getValue(attr);
	}
}
