/*
 * Callbacks for connection, status, header, cookie, redirect and transfer events. fireRedirect
 * gets accept as an array, which the listener can write into. Transfer events carry a stream
 * number, and fireTransfer also the offset of its data.
 */
package CalriRex;

/**
 * Receives the events of a SoapRequest whose owner implements it.
 */
public interface SoapEventListener {

	void fireConnected(int code, String description);

	void fireDisconnected(int code, String description);

	void fireError(int code, String description);

	void fireStatus(String httpVersion, int statusCode, String description);

	void fireHeader(String name, String value);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireRedirect(String location, boolean accept[]);

	void fireStartTransfer(int stream);

	void fireTransfer(int stream, long offset, byte data[]);

	void fireEndTransfer(int stream);
}
