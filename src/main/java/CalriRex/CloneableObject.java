/*
 * Makes Object.clone public, so subclasses copy their fields shallowly and any arrays or objects
 * end up shared between copies.
 */
package CalriRex;

/**
 * The cloneable base of value holders: a shallow copy through Object.clone.
 */
public class CloneableObject implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
