/*
 * Implemented by a script run to expose the Vector of items it pushed.
 */
package CalriRex;

import java.util.Vector;

/**
 * A script run's outcome: the items it pushed.
 */
public interface Result {

	Vector getResults();
}
