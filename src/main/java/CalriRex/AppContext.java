/*
 * A synchronized name-to-object map: Hashtable throws NullPointerException for a null name or
 * value, and get returns null for an unknown name.
 */
package CalriRex;

import java.util.Hashtable;

/**
 * What a host application shares between its requests, by name.
 */
public class AppContext {

	private Hashtable attributes = new Hashtable();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
