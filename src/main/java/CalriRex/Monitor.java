/*
 * Thin wrappers over notifyAll and wait; each throws IllegalMonitorStateException unless the
 * caller holds the lock.
 */
package CalriRex;

/**
 * Waiting on and waking the threads that share an object's lock; the caller holds the lock.
 */
public class Monitor {

	public static void signal(Object lock) {
		lock.notifyAll();
	}

	public static void await(Object lock) throws InterruptedException {
		lock.wait();
	}
}
