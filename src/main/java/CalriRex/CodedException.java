/*
 * A ComponentException subtype that passes its code and message on unchanged.
 */
package CalriRex;

public class CodedException extends ComponentException {

	public CodedException(int code, String message) {
		super(code, message);
	}
}
