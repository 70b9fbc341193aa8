/*
 * Carries an int code beside the message; subclasses such as CodedException add only their type.
 */
package CalriRex;

/**
 * The components' error: a numeric code and its message. Unchecked, since the components throw it
 * from members that do not declare it.
 */
public class ComponentException extends RuntimeException {

	/**
	 * Set once by the constructor and read back by getCode.
	 */
	private int code;

	public ComponentException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
