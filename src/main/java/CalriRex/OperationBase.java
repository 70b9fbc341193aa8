/*
 * Abstract base for an operation: run takes one input item and a settings table and returns a
 * Vector of output items.
 */
package CalriRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An operation that rsb:call runs: it gets the call's input item and the caller's settings and
 * returns its output items.
 */
public abstract class OperationBase {

	public abstract Vector run(EventData input, Hashtable settings) throws Exception;
}
