/*
 * Runs the rsb elements script, set, call, push and throw when a Writer walks the parsed script
 * tree. write picks a branch from the local name captured at construction. Script and call run
 * their non-finally children through writeBody, then always run their rsb:finally children through
 * writeFinally, even when the body throws. Call looks the operation up in the host registry and
 * runs it on an input item. It then runs the body once per output item with that item current, and
 * afterwards restores the writer's previous current item.
 */
package CalriRex;

import java.util.Vector;

/**
 * The Node of rsb:script, set, call, push and throw.
 */
public class ScriptElement implements Node {

	/**
	 * ScriptReader builds a ScriptElement only for an rsb element whose local name appears here.
	 */
	private static final String[] NAMES = { "script", "set", "call", "push", "throw" };

	private XmlElement element;
	private String kind;

	public ScriptElement(XmlElement element) {
		this.element = element;
		// For rsb:set the kind is "set"; write compares against these bare names.
		this.kind = element.getLocalName();
	}

	public static boolean handles(String localName) {
		for (int k = 0; k < NAMES.length; k++)
			if (NAMES[k].equals(localName))
				return true;
		return false;
	}

	public void write(Writer writer) throws SchemaException {
		writer.setPosition(element.position);
		if (kind.equals("script")) {
			// a nested script runs only for its own method; GET when none is asked
			String method = element.getAttribute("method");
			String asked = writer.method == null ? "GET" : writer.method;
			// The root script, which has no parent, always runs. A nested one runs when it names
			// no method or its method matches, ignoring case: method="post" runs for writer method
			// "POST"; with no writer method, method="POST" is skipped because "GET" is assumed.
			if (element.parent == null || method == null || method.equalsIgnoreCase(asked))
				writeChildren(writer);
		} else if (kind.equals("set")) {
			set(writer);
		} else if (kind.equals("call")) {
			call(writer);
		} else if (kind.equals("push")) {
			String name = element.getAttribute("item");
			EventData item = name == null ? writer.getItem() : writer.getItem(name);
			// The attributes are copied into a fresh item, so later sets on the source item leave
			// the pushed copy as it was.
			EventData copy = new EventData();
			Vector names = item.listAttributes(null, false);
			for (int k = 0; k < names.size(); k++)
				copy.put((String) names.get(k), item.getValue((String) names.get(k)));
			writer.push(copy);
		} else {
			// The code defaults to the element's full name, for example "rsb:throw"; desc is
			// evaluated before the exception is built.
			String code = element.getAttribute("code");
			throw new SchemaException(code == null ? element.name : code, writer.evaluate(element.getAttribute("desc")));
		}
	}

	private void set(Writer writer) throws SchemaException {
		// The attribute name is itself evaluated, so it can be computed; a null result is refused.
		String attr = writer.evaluate(element.getAttribute("attr"));
		if (attr == null)
			throw new SchemaException(element.name, "rsb:set needs an attr at position " + element.position + ".");
		// An explicit value attribute wins over the element's text; either one is evaluated at the
		// end.
		String value = element.getAttribute("value");
		if (value == null)
			value = element.text;
		EventData item = writer.getItem();
		String item_name = element.getAttribute("item");
		// An item attribute chooses the item and keeps attr whole, dots included. Otherwise
		// "out.name" sets attribute "name" of item "out". The dot > 0 test leaves ".name" whole on
		// the current item.
		int dot = attr.indexOf('.');
		if (item_name != null) {
			item = writer.getItem(item_name);
		} else if (dot > 0) {
			item = writer.getItem(attr.substring(0, dot));
			attr = attr.substring(dot + 1);
		}
		item.setAttribute(attr, writer.evaluate(value));
	}

	/**
	 * Runs the operation, then the children once for each output item, which is the current item
	 * meanwhile and the item named by out= (or output=). ignoreprefix="p" strips "p:" from names.
	 */
	private void call(Writer writer) throws SchemaException {
		String op = element.getAttribute("op");
		// Operations are looked up lower-cased; a missing op attribute gives null and so the
		// unknown-operation error.
		ExtensionInfo info = op == null ? null : writer.host.registry.getOperation(op.toLowerCase());
		if (info == null)
			throw new SchemaException("rsb:call", "Unknown operation " + op + " at position " + element.position + ".");
		String in = element.getAttribute("in");
		EventData input = in == null ? writer.getItem() : writer.getItem(in);
		String out = element.getAttribute("out");
		if (out == null)
			out = element.getAttribute("output");
		String prefix = element.getAttribute("ignoreprefix");
		// Kept before the operation runs, so the finally block can put it back whatever the loop
		// did.
		EventData saved = writer.getItem();
		try {
			Vector outputs = runOperation(op, info, input, writer);
			// A null result from the operation runs the body zero times, just as an empty Vector
			// does.
			for (int k = 0; outputs != null && k < outputs.size(); k++) {
				EventData item = strip((EventData) outputs.get(k), prefix);
				if (out != null)
					writer.setItem(out, item);
				writer.setCurrentItem(item);
				writeBody(writer);
			}
		}
		finally {
			// the finally first: it resets the current item, and the call's saved item comes back after it
			writeFinally(writer);
			writer.setCurrentItem(saved);
		}
	}

	private static Vector runOperation(String op, ExtensionInfo info, EventData input, Writer writer) throws SchemaException {
		try {
			// A new operation instance is made for every call and gets the writer's settings.
			return ((OperationBase) info.newInstance()).run(input, writer.settings);
		}
		catch (SchemaException e) {
			// SchemaException passes through unchanged; IOException2 keeps its own code; anything
			// else is reported under the operation name.
			throw e;
		}
		catch (IOException2 e) {
			throw new SchemaException(e.getCode(), e.getMessage());
		}
		catch (Exception e) {
			throw new SchemaException(op, FormatterUtil.getMessage(e));
		}
	}

	private static EventData strip(EventData item, String prefix) {
		if (prefix == null)
			return item;
		EventData result = new EventData();
		Vector names = item.listAttributes(null, false);
		for (int k = 0; k < names.size(); k++) {
			String name = (String) names.get(k);
			// The match ignores case and needs the colon. With prefix "p", "P:name" becomes
			// "name", while "pname" and "q:name" are kept as they are.
			String bare = name.regionMatches(true, 0, prefix + ":", 0, prefix.length() + 1) ? name.substring(prefix.length() + 1) : name;
			result.put(bare, item.getValue(name));
		}
		return result;
	}

	private void writeChildren(Writer writer) throws SchemaException {
		try {
			// The finally children run even when a body child throws.
			writeBody(writer);
		}
		finally {
			writeFinally(writer);
		}
	}

	private void writeBody(Writer writer) throws SchemaException {
		Vector children = element.getChildren();
		for (int k = 0; k < children.size(); k++) {
			Object node = ((XmlElement) children.get(k)).node;
			// Elements outside rsb have no node and are passed over; finally children wait for
			// writeFinally.
			if (node != null && !(node instanceof FinallyElement))
				((Node) node).write(writer);
		}
	}

	// An rsb:finally child runs when its parent ends, after an error too.
	private void writeFinally(Writer writer) throws SchemaException {
		Vector children = element.getChildren();
		for (int k = 0; k < children.size(); k++) {
			Object node = ((XmlElement) children.get(k)).node;
			if (node instanceof FinallyElement)
				((Node) node).write(writer);
		}
	}
}
