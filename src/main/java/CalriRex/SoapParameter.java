/*
 * Adds a raw attribute string to ParameterValue; the two-argument constructor leaves it empty. The
 * value's length and substrings are exposed so the value can be read in pieces.
 */
package CalriRex;

/**
 * A SOAP parameter: the element name, its text and its attributes as written (a="v" b="w").
 */
public class SoapParameter extends ParameterValue {

	private String attributes;

	public SoapParameter(String name, String value) {
		this(name, value, "");
	}

	public SoapParameter(String name, String value, String attributes) {
		setName(name);
		setValue(value);
		this.attributes = attributes;
	}

	public String getAttributes() {
		return attributes;
	}

	public int getValueLength() {
		// A null value counts as length 0.
		return getValue() != null ? getValue().length() : 0;
	}

	public String getValuePart(int start, int length) {
		// A null value, or a range past the value's end, throws.
		return getValue().substring(start, start + length);
	}
}
