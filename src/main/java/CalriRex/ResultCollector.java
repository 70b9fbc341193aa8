/*
 * Collects pushed items into a Vector only after setEnabled(true); while disabled, which is the
 * default, pushes are dropped.
 */
package CalriRex;

import java.util.Vector;

/**
 * Keeps the items a script pushes, while enabled.
 */
public class ResultCollector {

	private Vector results;
	private boolean enabled = false;

	// the pushed items go into target, or into a new Vector when it is null
	public ResultCollector(Vector target) {
		// Passing a caller's Vector lets the results land in it directly.
		results = target == null ? new Vector() : target;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void push(EventData item) {
		if (enabled)
			results.add(item);
	}

	public Vector getResults() {
		return results;
	}
}
