/*
 * Holds a prefix for subclasses to set; it starts empty rather than null.
 */
package CalriRex;

/**
 * An item that works out its attributes itself rather than holding them, named by its prefix.
 */
public abstract class AttributeResolverBase extends EventData {

	protected String prefix = "";

	public String getPrefix() {
		return prefix;
	}
}
