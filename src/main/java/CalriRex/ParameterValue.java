/*
 * Mutable holder for a parameter's name, namespace, value and types, whose nil flag tracks the
 * value. setValue recomputes the flag through ValueUtil.isNil, and setNil(true) replaces the value
 * with an empty string.
 */
package CalriRex;

public class ParameterValue extends CloneableObject {
	private String name;
	private String namespace;
	private String value;
	private String type;
	private boolean nil;
	private String encodedType;

	public ParameterValue() {
	}

	public ParameterValue(String namespace, String value) {
		setNamespace(namespace);
		setValue(value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;

		nil = ValueUtil.isNil(value);
	}

	public String getType() {
		return type;
	}

	/**
	 * Package-private, so the type can be set only from inside this package.
	 */
	void setType(String type) {
		this.type = type;
	}

	public boolean isNil() {
		return nil;
	}

	/**
	 * Passing false leaves the current value unchanged. A later setValue overwrites the flag again
	 * from the new value.
	 */
	public void setNil(boolean nil) {
		this.nil = nil;

		if (nil) {
			this.value = "";
		}
	}

	public String getEncodedType() {
		return encodedType;
	}

	public void setEncodedType(String encodedType) {
		this.encodedType = encodedType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
