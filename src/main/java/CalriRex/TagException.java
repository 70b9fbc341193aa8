/*
 * The element's position is appended when an element is given; with null the message is left as it
 * is.
 */
package CalriRex;

/**
 * An element that the script may not hold there; the message tells where it stands in the text.
 */
public class TagException extends IOException2 {

	public TagException(String code, String message, XmlElement element) {
		super(code, element == null ? message : message + " (at position " + element.position + ")");
	}
}
