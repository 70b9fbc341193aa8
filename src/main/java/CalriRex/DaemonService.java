/*
 * Keeps a licensed flag, which checkLicense sets, and a latch that stop releases and waitForStop
 * blocks on.
 */
package CalriRex;

import java.util.concurrent.CountDownLatch;

/**
 * A service run from the command line. It starts only once its licence check has marked it
 * licensed, and runs until it is stopped.
 */
public abstract class DaemonService {

	protected boolean licensed = false;
	private CountDownLatch stopped = new CountDownLatch(1);

	// The subclass runs its licence check first; starting without one refuses here as well.
	public void start(String startKey) throws Exception {
		if (!licensed)
			throw new Exception(startKey + " is not licensed.");
		// A new latch on each start, so waitForStop waits for a stop made after that start.
		stopped = new CountDownLatch(1);
	}

	public void stop() {
		// Counting down a latch that is already released does nothing, so stop may be called more
		// than once.
		stopped.countDown();
	}

	public void waitForStop() throws InterruptedException {
		stopped.await();
	}

	// Passes only a valid licence; any other status ends the start with a message naming the
	// product and the option that installs a licence.
	protected void checkLicense(String status, String name) throws Exception {
		// Any status other than LicenseStatus.VALID fails, null included.
		if (!LicenseStatus.VALID.equals(status))
			throw new Exception("No valid licence for " + name + " is installed on this machine ("
				+ LicenseStatus.describe(status) + "). Install one with the -" + CommandLine.INSTALL_LICENSE + " option.");
		licensed = true;
	}
}
