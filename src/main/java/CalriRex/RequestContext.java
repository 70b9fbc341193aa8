/*
 * Pairs a bin folder with a root folder; getSettings returns the same object, so settings lookups
 * read these two fields.
 */
package CalriRex;

/**
 * A caller of the plug-in registry: the folders its extensions are found in. It is its own settings.
 */
public class RequestContext {

	public String binDir;
	public String rootDir;

	public RequestContext(String binDir, String rootDir) {
		this.binDir = binDir;
		this.rootDir = rootDir;
	}

	public RequestContext getSettings() {
		return this;
	}
}
