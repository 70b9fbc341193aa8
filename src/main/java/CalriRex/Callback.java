package CalriRex;

import java.util.Vector;

/**
 * Told the items that a queued event script pushed, once it has run.
 */
public interface Callback {

	void onComplete(Vector results);
}
