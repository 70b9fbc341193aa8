/*
 * Abstract base for a request and answer client over UDP. setActive opens a DatagramSocket on any
 * free local port and starts a daemon receiver, which copies each datagram to its exact length and
 * passes it to deliver. deliver runs handleResponse under lock and routes exceptions to
 * reportError. A caller blocks by calling prepareWait and then doEvents repeatedly; each call
 * waits up to 100 ms on lock, raises the timeout and resends the last datagram once the retry time
 * passes. Any datagram that arrives stops the resending.
 */
package CalriRex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A UDP port toward one remote host. Datagrams are sent with sendDatagram; a receiver thread hands
 * each datagram that comes back to handleResponse while holding lock, so a caller that blocks on
 * lock (prepareWait, then doEvents in a loop) sees every response whole.
 */
public abstract class UdpComponent {

	// errors of the port itself
	static final int ERROR_TIMEOUT = 301;
	static final int ERROR_NETWORK = 302;
	static final int ERROR_DISABLED = 303;
	static final int ERROR_SETTING = 304;

	// waiting callers wait on this, responses are handled holding it
	protected final Object lock = new Object();

	// id of the next request; subclasses number their requests with it
	protected int requestId = 1;

	// seconds a blocking caller waits; 0 returns at once and the answer comes through the listener
	protected int timeout = 60;

	private String remoteHost = "";
	/**
	 * The remote port starts at 53.
	 */
	private int remotePort = 53;
	private String localHost = "";
	// seconds after which an unanswered datagram is sent again; 0 sends it once
	private int retryTimeout = 0;

	private boolean enabled = false;
	/**
	 * volatile because the caller threads and the receiver both read it.
	 */
	private volatile DatagramSocket socket = null;

	// last datagram sent and not answered yet, for the retry
	private volatile byte lastDatagram[] = null;
	private long lastSent = 0;
	private long waitStart = 0;

	private int lastErrorCode = 0;
	private String lastError = "";

	/**
	 * The subclass keeps the listener and writes its own log, so the port keeps neither.
	 */
	public UdpComponent(Object listener, Object log) {
	}

	/**
	 * Handles one datagram that arrived on the port.
	 */
	public abstract void handleResponse(byte buffer[], String remoteAddress, int remotePort);

	/**
	 * Tells the listener of an error that no caller can catch.
	 */
	public abstract void notifyError(int code, String description);

	public void setRemoteHost(String host) throws ComponentException {
		remoteHost = host == null ? "" : host.trim();
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) {
		remotePort = port;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setLocalHost(String host) {
		localHost = host == null ? "" : host.trim();
	}

	public String getLocalHost() {
		return localHost;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public int getTimeout() {
		return timeout;
	}

	void setRetryTimeout(int seconds) throws ComponentException {
		retryTimeout = seconds;
	}

	/**
	 * A disabled port closes and cannot be opened until it is enabled again.
	 */
	public void setEnabled(boolean flag) throws ComponentException {
		enabled = flag;
		// Disabling closes the port; enabling does not open it.
		if( !flag )
			setActive(false);
	}

	public boolean isActive() {
		return socket != null;
	}

	/**
	 * Opens the port on the local host (any local address when it is empty) and a free port, and
	 * starts its receiver; false closes it.
	 */
	public void setActive(boolean active) throws ComponentException {
		if( !active ) {
			closeSocket();
			return;
		}
		// Already open means nothing to do.
		if( socket != null )
			return;
		if( !enabled )
			throw new ComponentException(ERROR_DISABLED, "The UDP port is not enabled.");
		final DatagramSocket s;
		try {
			// With no local host, the socket binds the wildcard address on an ephemeral port.
			if( localHost.length() == 0 )
				s = new DatagramSocket();
			else
				s = new DatagramSocket(0, InetAddress.getByName(localHost));
		}
		catch(IOException e) {
			throw new ComponentException(ERROR_NETWORK, "Could not open the UDP port: " + e.getMessage());
		}
		// The receiver is given s itself, so it keeps reading that socket only, even after socket
		// is replaced.
		socket = s;
		Thread receiver = new Thread("UDP receiver") {
			public void run() {
				receive(s);
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	/**
	 * Closes the UDP socket; its receiver ends by itself.
	 */
	protected void closeSocket() {
		DatagramSocket s = socket;
		// Clearing first makes isActive false at once. Closing makes the blocked receive throw,
		// and the receiver exits quietly because s is closed.
		socket = null;
		// Cleared so that doEvents does not resend on a closed port.
		lastDatagram = null;
		if( s != null )
			s.close();
	}

	public void disconnect() throws ComponentException {
		closeSocket();
	}

	/**
	 * Sends one datagram to the remote host and port, opening the port first if needed.
	 */
	public void sendDatagram(byte data[]) throws ComponentException {
		// Opens the port if needed; a disabled port throws ERROR_DISABLED here.
		setActive(true);
		DatagramSocket s = socket;
		try {
			// The host name is resolved on every send.
			InetAddress address = InetAddress.getByName(remoteHost);
			s.send(new DatagramPacket(data, data.length, address, remotePort));
		}
		catch(IOException e) {
			throw new ComponentException(ERROR_NETWORK, "Could not send to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
		// Recorded only after a send succeeds, which also restarts the retry clock.
		lastDatagram = data;
		lastSent = System.currentTimeMillis();
	}

	private void receive(DatagramSocket s) {
		// One buffer of 65536 bytes holds any UDP datagram and is reused for each receive.
		byte buffer[] = new byte[65536];
		while( true ) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			}
			catch(IOException e) {
				// a socket closed by closeSocket ends the receiver quietly
				if( !s.isClosed() )
					reportError(new ComponentException(ERROR_NETWORK, "Could not receive: " + e.getMessage()));
				return;
			}
			// Any datagram counts as the answer, whatever its content, and clears the resend.
			lastDatagram = null;
			// Copied to the packet length because the buffer is reused and holds stale bytes past
			// the datagram's end.
			deliver(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
		}
	}

	/**
	 * Hands one response to handleResponse under the lock; what it throws goes to the listener,
	 * since the thread that delivers has no caller to throw to.
	 */
	void deliver(byte data[], String remoteAddress, int port) {
		// The same lock is held in doEvents. Its wait releases the lock, so responses are handled
		// during waits and never during doEvents' checks.
		synchronized( lock ) {
			try {
				handleResponse(data, remoteAddress, port);
			}
			catch(ComponentException e) {
				reportError(e);
			}
			catch(RuntimeException e) {
				reportError(new ComponentException(ERROR_NETWORK, "Malformed response from " + remoteAddress + ": " + e));
			}
		}
	}

	/**
	 * Starts the clock of a blocking wait.
	 */
	public void prepareWait() {
		// Without this call waitStart stays 0, and the first doEvents with a timeout above 0 times
		// out at once.
		waitStart = System.currentTimeMillis();
	}

	/**
	 * Waits a moment for responses. Raises the timeout once more than timeout seconds have passed
	 * since prepareWait, and sends the last datagram again when it stays unanswered for the retry
	 * timeout.
	 */
	public void doEvents() throws ComponentException {
		synchronized( lock ) {
			long now = System.currentTimeMillis();
			// With timeout 60, a doEvents call fails with ERROR_TIMEOUT once 60000 ms have passed
			// since prepareWait; timeout 0 never fails here.
			if( timeout > 0 && now - waitStart >= timeout * 1000L )
				throw new ComponentException(ERROR_TIMEOUT, "Timeout: no response within " + timeout + " seconds.");
			byte resend[] = lastDatagram;
			// With retryTimeout 2, the unanswered datagram is sent again by the first doEvents
			// call that comes 2000 ms after lastSent, and that send resets lastSent.
			if( retryTimeout > 0 && resend != null && socket != null && now - lastSent >= retryTimeout * 1000L )
				sendDatagram(resend);
			try {
				// Returns after at most 100 ms, or sooner if lock is notified; the lock is
				// released while waiting.
				lock.wait(100);
			}
			catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ComponentException(ERROR_TIMEOUT, "Interrupted while waiting for a response.");
			}
		}
	}

	/**
	 * Keeps the error and tells the listener of it.
	 */
	public void reportError(ComponentException e) {
		lastErrorCode = e.getCode();
		lastError = e.getMessage();
		// Stored before the listener is told, so getResponseCode and getStatus already show this
		// error.
		notifyError(lastErrorCode, lastError);
	}

	/**
	 * The code of the last error reported by the port.
	 */
	public int getResponseCode() {
		// 0 until the first error; later successes never clear it.
		return lastErrorCode;
	}

	public String getStatus() {
		return lastError;
	}

	/**
	 * Sets ("name=value") or reads ("name") one setting.
	 */
	public String config(String request) throws ComponentException {
		return getConfigValue(new ConfigRequest(request));
	}

	protected String getConfigValue(ConfigRequest configurationRecord) throws ComponentException {
		if( configurationRecord.hasName("RetryTimeout") ) {
			if( configurationRecord.isGet() )
				return "" + retryTimeout;
			// RetryTimeout is the only setting known here; other names throw ERROR_SETTING.
			setRetryTimeout(configurationRecord.getInt());
			return "";
		}
		throw new ComponentException(ERROR_SETTING, "Unknown setting: " + configurationRecord.getName() + ".");
	}
}
