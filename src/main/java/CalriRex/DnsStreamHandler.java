/*
 * Frames outgoing DNS messages for TCP and rebuilds incoming ones from the transport's reads,
 * which may split a message or join several. pending is the only shared state and is touched only
 * under the handler's lock. Delivery to the connection happens outside that lock.
 */
package CalriRex;

/**
 * DNS messages over TCP (RFC 1035 4.2.2): each message goes with a two-byte length in front of
 * it, both ways. Received bytes are gathered until a whole message is there, which then goes to
 * the connection's handleResponse.
 */
public class DnsStreamHandler {

	private DnsConnection connection;
	private TcpTransport transport;

	// bytes received and not yet handed on
	private ByteBuffer pending = new ByteBuffer();

	public DnsStreamHandler(DnsConnection connection, TcpTransport transport) {
		this.connection = connection;
		this.transport = transport;
	}

	/**
	 * Sends one message with its length in front.
	 */
	public void send(byte message[]) throws ComponentException {
		ByteBuffer framed = new ByteBuffer();
		// Big-endian length: a 300-byte message is prefixed with 0x01 0x2C.
		framed.append((byte) ((message.length >> 8) & 0xff));
		framed.append((byte) (message.length & 0xff));
		framed.appendRange(message, 0, message.length);
		transport.send(framed.toByteArray());
	}

	/**
	 * Takes the bytes the transport read and hands on every message completed by them. A message
	 * is taken out before it is handed on, since handling it may close the connection and reset
	 * this handler.
	 */
	public void received(byte data[], int count) {
		byte message[];
		synchronized( this ) {
			pending.appendRange(data, 0, count);
			message = nextMessage();
		}
		// A single read that holds two whole messages gives two deliver calls, in order; deliver
		// runs without the lock held.
		while( message != null ) {
			connection.deliver(message, transport.getRemoteHost(), transport.getRemotePort());
			synchronized( this ) {
				message = nextMessage();
			}
		}
	}

	/**
	 * Removes and returns the first whole message, or null while it is incomplete.
	 */
	private byte[] nextMessage() {
		if( pending.length() < 2 )
			return null;
		// Example: pending 00 03 61 62 63 00 yields the three-byte message and leaves the lone 00
		// to wait for the next read.
		int length = (pending.byteAt(0) & 0xff) * 256 + (pending.byteAt(1) & 0xff);
		if( pending.length() < 2 + length )
			return null;
		byte message[] = pending.range(2, 2 + length);
		byte rest[] = pending.tail(2 + length);
		// What follows the message becomes the new pending data, so the next call starts at the
		// next length prefix.
		pending.setData(rest, rest.length);
		return message;
	}

	/**
	 * Drops a partly received message.
	 */
	public synchronized void reset() {
		pending.clear();
	}

	/**
	 * An error of the transport's reader, which has no caller to throw to.
	 */
	public void error(ComponentException e) {
		connection.reportError(e);
	}
}
