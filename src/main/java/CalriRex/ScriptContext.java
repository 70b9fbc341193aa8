/*
 * Runs one script: run reads the file as UTF-8 text, and runText parses it, requires the root to
 * be rsb:script, lets an optional listener fill the Writer's item, then writes the root node.
 * Results come from the collector, so they include every item pushed through it.
 */
package CalriRex;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * One run of a script: its Writer, and the items it pushed.
 */
public class ScriptContext implements Result {

	private Writer writer;
	private ResultCollector collector;
	EventListener listener = null;

	public ScriptContext(ScriptHost host, ResultCollector collector) {
		this.collector = collector;
		this.writer = new Writer(host, collector);
	}

	public Writer getWriter() {
		return writer;
	}

	public Vector getResults() {
		return collector.getResults();
	}

	public void run(String fileName) throws IOException2 {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8");
		}
		catch (java.io.IOException e) {
			// A read failure is reported under the code rsb:script, with the file name.
			throw new IOException2("rsb:script", "Cannot read the script " + fileName + "." + StackTrace.describe(e));
		}
		runText(text);
	}

	public void runText(String text) throws IOException2 {
		XmlElement root = ScriptReader.read(text);
		// Both checks must pass: the parsed node must be a ScriptElement, and the element's local
		// name must be script.
		if (!(root.node instanceof ScriptElement) || !root.getLocalName().equals("script"))
			throw new TagException(root.name, "A script must begin with rsb:script.", root);
		// The listener runs before the script, so the values it fills are there from the first
		// element.
		if (listener != null)
			listener.fill(writer.getItem());
		((Node) root.node).write(writer);
	}
}
