/*
 * Owns one socket to remoteHost:remotePort. setConnected(true) opens it through open(), which
 * tries again every 200 ms until the retry time is spent, then starts a daemon reader bound to
 * that socket. setConnected(false) clears socket before closing it, so the reader can tell a local
 * close from a server close by comparing socket with its own. A failed send is kept in error and
 * refuses further sends until setError clears it. waiting lets the reader report an answer lost
 * when the server closes.
 */
package CalriRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to one remote host. Bytes are written with send; a reader thread hands what
 * arrives to the stream handler, which finds the messages in it.
 */
public class TcpTransport {

	private DnsStreamHandler handler;

	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";
	// seconds allowed for a connect; 0 waits as long as the system does
	private int timeout = 0;
	// seconds during which a failed connect is tried again; 0 tries once
	private int retryTimeout = 0;

	private volatile Socket socket = null;
	private OutputStream output = null;

	// error left by the last exchange; send refuses until it is cleared
	private volatile Exception error = null;
	// set by prepareWait, cleared when data arrives: a close while set loses an answer
	private volatile boolean waiting = false;

	/**
	 * The handler may be null here and attached later with setHandler, since the handler itself
	 * refers to the transport. Nothing is written to the log.
	 */
	public TcpTransport(DnsStreamHandler handler, Object log) {
		// The log argument is not kept.
		this.handler = handler;
	}

	public void setHandler(DnsStreamHandler handler) {
		this.handler = handler;
	}

	public void setRemoteHost(String host) {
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

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setRetryTimeout(int seconds) {
		retryTimeout = seconds;
	}

	public void setError(Exception e) {
		error = e;
	}

	public boolean isConnected() {
		return socket != null;
	}

	public void prepareWait() {
		// Stays false while there is no connection.
		waiting = socket != null;
	}

	public void disconnect() {
		setConnected(false, true);
	}

	/**
	 * Opens or closes the connection. With notifyHandler the handler drops any partly received
	 * message, as the bytes that would complete it will not come on the new connection.
	 */
	public void setConnected(boolean connected, boolean notifyHandler) throws ComponentException {
		// The reset happens even when connecting, or when the connection is already open.
		if( notifyHandler && handler != null )
			handler.reset();
		if( !connected ) {
			// socket is cleared before the close, so the reader sees socket != s and ends quietly.
			Socket s = socket;
			socket = null;
			waiting = false;
			if( s != null ) {
				try {
					s.close();
				}
				catch(IOException e) {
				}
			}
			return;
		}
		if( socket != null )
			return;
		final Socket s = open();
		try {
			// output is set before socket is published, so a send that sees socket set also finds
			// its stream.
			output = s.getOutputStream();
		}
		catch(IOException e) {
			throw new ComponentException(UdpComponent.ERROR_NETWORK, "Could not connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
		socket = s;
		Thread reader = new Thread("TCP reader") {
			public void run() {
				read(s);
			}
		};
		// A daemon reader does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	private Socket open() throws ComponentException {
		// an empty name would quietly mean this machine rather than the server
		if( remoteHost.length() == 0 )
			throw new ComponentException(UdpComponent.ERROR_NETWORK, "No remote host to connect to.");
		long start = System.currentTimeMillis();
		while( true ) {
			Socket s = new Socket();
			try {
				if( localHost.length() > 0 )
					s.bind(new InetSocketAddress(InetAddress.getByName(localHost), 0));
				// timeout is in seconds; 0 waits with no limit. Binding to local port 0 takes any
				// free port.
				s.connect(new InetSocketAddress(InetAddress.getByName(remoteHost), remotePort), timeout * 1000);
				return s;
			}
			catch(IOException e) {
				try {
					s.close();
				}
				catch(IOException ce) {
				}
				// A retryTimeout of 0 fails on the first error. With 5, attempts go on about every
				// 200 ms plus connect time until 5000 ms have passed.
				if( System.currentTimeMillis() - start >= retryTimeout * 1000L )
					throw new ComponentException(UdpComponent.ERROR_NETWORK, "Could not connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
			}
			try {
				Thread.sleep(200);
			}
			catch(InterruptedException e) {
				// Restores the interrupt flag before the error is raised.
				Thread.currentThread().interrupt();
				throw new ComponentException(UdpComponent.ERROR_NETWORK, "Interrupted while connecting to " + remoteHost + ".");
			}
		}
	}

	/**
	 * Writes the bytes as they are; the handler adds any framing.
	 */
	public void send(byte data[]) throws ComponentException {
		if( error != null )
			throw new ComponentException(UdpComponent.ERROR_NETWORK, "Connection error: " + error.getMessage());
		if( socket == null )
			throw new ComponentException(UdpComponent.ERROR_NETWORK, "Not connected to " + remoteHost + ".");
		try {
			output.write(data);
			output.flush();
		}
		catch(IOException e) {
			// Kept so that later sends fail at once without touching the stream.
			error = e;
			throw new ComponentException(UdpComponent.ERROR_NETWORK, "Could not send to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
	}

	private void read(Socket s) {
		byte buffer[] = new byte[4096];
		try {
			InputStream input = s.getInputStream();
			int count;
			// End of stream returns -1 and ends the loop. The same buffer is refilled on every
			// read, so the handler must copy whatever it keeps.
			while( (count = input.read(buffer)) > 0 ) {
				waiting = false;
				handler.received(buffer, count);
			}
		}
		catch(IOException e) {
			// a socket closed by setConnected(false) ends the reader quietly
			if( socket != s )
				return;
			error = e;
		}
		// After end of stream, a socket already replaced or closed here means there is nothing to
		// report.
		if( socket != s )
			return;
		// closed by the server
		boolean lost = waiting;
		setConnected(false, true);
		// A read error is reported ahead of a lost answer.
		if( error != null )
			handler.error(new ComponentException(UdpComponent.ERROR_NETWORK, "Connection to " + remoteHost + " failed: " + error.getMessage()));
		else if( lost )
			handler.error(new ComponentException(UdpComponent.ERROR_NETWORK, "Connection closed by " + remoteHost + " before the answer."));
	}
}
