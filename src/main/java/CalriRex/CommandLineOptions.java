/*
 * Keeps the canonical option names that parse accepted; has compares them exactly, case included.
 */
package CalriRex;

import java.util.Vector;

/**
 * The options found on a command line, by name.
 */
public class CommandLineOptions {

	private Vector<String> names = new Vector<String>();

	void add(String name) {
		names.addElement(name);
	}

	public boolean has(String name) {
		return names.contains(name);
	}
}
