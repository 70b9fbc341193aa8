package CalriRex;

/**
 * An attribute of the parser's current element, under its name as written (with any prefix).
 */
public class XmlAttribute {

	private String name;
	private String value;

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
