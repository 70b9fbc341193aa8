/*
 * Wraps a finally element that may only sit directly inside call, try, render or script; any other
 * parent raises a TagException. Writing it resets the writer, sets its position, then writes each
 * child's node in order, skipping children that have none.
 */
package CalriRex;

import java.util.Enumeration;

public class FinallyElement implements Node {

	private XmlElement element;

	public FinallyElement(XmlElement content) throws TagException {
		this.element = content;

		Preconditions.validate(this.element.getParent());

		if (!this.element.getParent().getLocalName().equals("call") && !this.element.getParent().getLocalName().equals("try") &&
			!this.element.getParent().getLocalName().equals("render") && !this.element.getParent().getLocalName().equals("script"))
			throw new TagException("rsb:finally", "rsb:finally is not allowed as a child of " + this.element.getParent().getName() + ".", this.element);
	}

	public void write(Writer writer) throws SchemaException {
		writer.resetState();

		writer.setPosition(element.position);
		Enumeration enumeration = element.getChildren().elements();
		while (enumeration.hasMoreElements()) {
			Node next = (Node) ((XmlElement) enumeration.nextElement()).node;
			if (next != null)
				next.write(writer);
		}
	}
}
