/*
 * The error Node.write declares, carrying IOException2's code and message unchanged.
 */
package CalriRex;

public class SchemaException extends IOException2 {

	public SchemaException(String code, String message) {
		super(code, message);
	}
}
