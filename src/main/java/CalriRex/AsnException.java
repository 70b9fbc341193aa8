/*
 * Passes a numeric code, such as 222 or 223, and a message to ComponentException.
 */
package CalriRex;

/**
 * An error in DER data or in a DER structure being written.
 */
public class AsnException extends ComponentException {

	public AsnException(int code, String message) {
		super(code, message);
	}
}
