/*
 * A ConfigEntry under another type name that parses its request identically.
 */
package CalriRex;

public class ConfigRequest extends ConfigEntry {

	public ConfigRequest(String request) {
		super(request);
	}
}
