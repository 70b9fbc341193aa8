/*
 * Bundles a queued event's script file, name, attributes and callback as public fields for
 * whatever runs the queue.
 */
package CalriRex;

/**
 * One queued event: its script file, name, attributes and who to tell.
 */
public class EventTask {

	public String fileName;
	public String name;
	public EventData event;
	public Callback callback;

	public EventTask(String fileName, String name, EventData event, Callback callback) {
		this.fileName = fileName;
		this.name = name;
		this.event = event;
		this.callback = callback;
	}
}
