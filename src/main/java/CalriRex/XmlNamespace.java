package CalriRex;

/**
 * A namespace declaration: its prefix ("" for the default namespace) and URI.
 */
public class XmlNamespace {

	private String uri;
	private String prefix;

	public XmlNamespace(String uri, String prefix) {
		this.uri = uri != null ? uri : "";
		this.prefix = prefix != null ? prefix : "";
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean isUri(String other) {
		return uri.equalsIgnoreCase(other);
	}
}
