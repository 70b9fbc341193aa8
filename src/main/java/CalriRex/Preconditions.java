/*
 * Rejects a null value with an IllegalArgumentException; any non-null value passes.
 */
package CalriRex;

public class Preconditions {

	public static void validate(Object value) {
		if (value == null)
			throw new IllegalArgumentException("A required value is missing.");
	}
}
