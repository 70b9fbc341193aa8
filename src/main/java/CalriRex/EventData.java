/*
 * Stores a script item's attributes as strings in a table keyed by the lower-cased name. A
 * separate list keeps each name's first spelling and its order for listing.
 */
package CalriRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of the script language: attributes in the order they were first set. Names match in any
 * case, since the scripts spell the same attribute both ways ("operation" and "Operation").
 */
public class EventData {

	private Vector names = new Vector();
	private Hashtable values = new Hashtable();

	public void put(String name, String value) {
		String key = name.toLowerCase();
		// A later put in another case replaces the value but keeps the first spelling in the list.
		if (!values.containsKey(key))
			names.add(name);
		// A null value is stored as an empty string, so getValue returns null only for a missing
		// name.
		if (value == null)
			value = "";
		values.put(key, value);
	}

	public String getValue(String name) {
		return findValue(name, false);
	}

	// null where the item has no such attribute or cannot give it.
	public String findValue(String name, boolean refreshValueCache) {
		try {
			return getAttribute(name, refreshValueCache);
		}
		catch (SchemaException e) {
			return null;
		}
	}

	public String getAttribute(String attr, boolean refreshValueCache) throws SchemaException {
		return (String) values.get(attr.toLowerCase());
	}

	public void setAttribute(String attr, String value) throws SchemaException {
		put(attr, value);
	}

	public Vector listAttributes(String pattern, boolean refreshValueCache) {
		Vector result = new Vector();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			// Patterns are matched against the stored first spelling, not the lower-cased key.
			if (pattern == null || Wildcard.matches(name, pattern))
				result.add(name);
		}
		return result;
	}

	public EventData newInstance(String handle, boolean readOnly) {
		return new EventData();
	}
}
