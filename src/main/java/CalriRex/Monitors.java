/*
 * Unlike Monitor, wakeAll takes the object's lock itself, so the caller need not hold it.
 */
package CalriRex;

/**
 * Helpers for threads that wait on an object's monitor.
 */
public class Monitors {

	/**
	 * Wakes every thread waiting on the given object.
	 */
	public static void wakeAll(Object monitor) {
		synchronized( monitor ) {
			monitor.notifyAll();
		}
	}
}
