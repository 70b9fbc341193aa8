/*
 * Turns an attribute value into text using the given parameters, or fails with SchemaException.
 */
package CalriRex;

public interface AttributeFormatter {

	String evaluate(String value, String[] params) throws SchemaException;
}
