/*
 * Copies every attribute of the held event into the input item in listing order, replacing
 * same-named values; with no event it does nothing.
 */
package CalriRex;

/**
 * Hands an event's attributes to the script that handles it, as its input item.
 */
public class EventListener {

	private EventData event;

	public EventListener(EventData event) {
		this.event = event;
	}

	public void fill(EventData input) {
		if (event == null)
			return;
		java.util.Vector names = event.listAttributes(null, false);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			input.put(name, event.getValue(name));
		}
	}
}
