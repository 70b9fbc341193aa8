package CalriRex;

/**
 * Receives the results of DNS queries.
 */
public interface DnsEventSink {

	/**
	 * A response has been parsed; code 0 is success, 100 means no records came back, other codes
	 * are the server's rcode.
	 */
	void fireResponse(int requestId, String domain, int responseCode, String description, boolean authoritative);

	/**
	 * An error happened where no caller could catch it, such as on the receiving thread.
	 */
	void fireError(int code, String description);
}
