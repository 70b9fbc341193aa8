/*
 * Performs GET and POST requests on HttpURLConnection and keeps the request settings and the last
 * response in fields. performAction routes a send through request, which follows redirects itself.
 * Each hop is opened by open, which sets headers, timeouts and body, and then request reads the
 * status, headers and body. Any ComponentException is recorded in lastError before it is raised.
 * The live connection and the interrupted flag are shared with other threads under lock, so
 * interrupt or closeConnection can disconnect a request in flight. Progress is reported through
 * the empty fire methods, which subclasses override.
 */
package CalriRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The HTTP client that the components and the driver's operations share. The wire is handed to
 * java.net.HttpURLConnection.
 *
 * Public members for a plain request:
 *   new HttpBase(null, null)
 *   setURL(String), setTimeout(long seconds; 0 waits for ever), setFollowRedirects(boolean)
 *   setOtherHeaders(String) with "Name: value" lines, e.g. "Authorization: Bearer x\r\n"
 *   setPostData(byte[]) and setRequestContentType(String) for a POST
 *   performAction(1) sends a GET, performAction(2) a POST of the post data,
 *   performAction(4) resets the request and response (URL, timeout and redirects are kept)
 *   getStatusCode(), getResponseData(), getResponseContentType()
 *   closeConnection() ends the kept connection, interrupt() aborts a request from another thread
 * Subclasses may override addHeaders(StringBuffer) to add their own header lines, and the fire...
 * events.
 *
 * Errors (ComponentException): 150 connection or transfer failure, 151 HTTP status of 300 and up
 * (the response is kept), 152 no URL or a bad one, 153 unknown action or setting, 201 timed out
 * or interrupted (the connection is no longer usable).
 */
public class HttpBase {

	protected static final byte[] EMPTY_BYTES = new byte[0];

	// Stream 0 is the request body, stream 1 the response body.
	protected ByteBuilder transferBuffers[] = new ByteBuilder[] { new ByteBuilder(), new ByteBuilder() };

	/**
	 * Guards conn and interrupted, which interrupt and closeConnection touch from other threads.
	 */
	protected final Object lock = new Object();
	/**
	 * Set by a failed send and thrown by raiseError; cleared at the start of each send and by a
	 * reset.
	 */
	protected ComponentException lastError;

	private String url = "";
	/**
	 * In seconds; open multiplies by 1000 for HttpURLConnection, where 0 waits without limit.
	 */
	private long timeout = 60;
	private boolean followRedirects = true;
	private String otherHeaders = "";
	private byte[] postData = EMPTY_BYTES;
	private String requestContentType = "";
	private byte[] responseData = EMPTY_BYTES;
	private String responseContentType = "";
	private int statusCode;
	/**
	 * The connection of the current or last hop; only fireDisconnected clears it.
	 */
	private HttpURLConnection conn;
	/**
	 * Lets failure tell an interrupt from a network error, since both surface as IOException.
	 */
	private boolean interrupted;

	public HttpBase(Object owner, Object wrapper) {
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url != null ? url : "";
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long seconds) {
		timeout = seconds;
	}

	public boolean getFollowRedirects() {
		return followRedirects;
	}

	public void setFollowRedirects(boolean follow) {
		followRedirects = follow;
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	public void setOtherHeaders(String headers) {
		otherHeaders = headers != null ? headers : "";
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] data) {
		postData = data != null ? data : EMPTY_BYTES;
	}

	public String getRequestContentType() {
		return requestContentType;
	}

	public void setRequestContentType(String type) {
		requestContentType = type != null ? type : "";
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void interrupt() throws ComponentException {
		doInterrupt();
	}

	/**
	 * 0 interrupts, 1 sends a GET, 2 a POST, 4 resets.
	 */
	public void performAction(int action) throws ComponentException {
		switch (action) {
		case 0:
			doInterrupt();
			return;
		case 1:
		case 2:
			clearError();
			try {
				// Any failure is stored first and thrown by raiseError, so lastError still holds
				// it afterwards for subclasses.
				request(action == 2);
			} catch (ComponentException e) {
				setError(e);
			}
			raiseError();
			return;
		case 4:
			// Clearing the headers here means a reused client sends none of an earlier caller's
			// headers unless they are set again.
			postData = EMPTY_BYTES;
			requestContentType = "";
			otherHeaders = "";
			responseData = EMPTY_BYTES;
			responseContentType = "";
			statusCode = 0;
			clearError();
			closeConnection();
			return;
		default:
			throw new ComponentException(153, "Unknown action: " + action + ".");
		}
	}

	public String config(String request) throws ComponentException {
		return config(new ConfigEntry(request));
	}

	/**
	 * Subclasses override this to accept settings; the base knows none, so every config call fails
	 * with 153.
	 */
	protected String config(ConfigEntry e) throws ComponentException {
		throw new ComponentException(153, "Unknown setting: " + e.getName() + ".");
	}

	/**
	 * Header lines ("Name: value\r\n") that a subclass sends beside the other headers.
	 */
	protected void addHeaders(StringBuffer header) {
	}

	protected void clearError() {
		lastError = null;
	}

	protected void setError(Exception e) {
		if (e instanceof ComponentException)
			lastError = (ComponentException) e;
		else
			lastError = new ComponentException(150, e.getMessage());
	}

	protected void raiseError() throws ComponentException {
		if (lastError != null)
			throw lastError;
	}

	protected void doInterrupt() {
		synchronized (lock) {
			// Disconnecting makes a blocked connect or read throw, and the flag makes failure
			// report it as Interrupted.
			interrupted = true;
			if (conn != null)
				conn.disconnect();
		}
	}

	public void closeConnection() {
		HttpURLConnection c;
		synchronized (lock) {
			c = conn;
		}
		if (c != null) {
			// disconnect runs outside the lock, and conn is cleared through fireDisconnected; an
			// override of that method that skips super leaves conn set.
			c.disconnect();
			fireDisconnected(0, "Disconnected.");
		}
	}

	protected void shutdown(boolean abort) {
		// An abort interrupts a request in flight before the connection is dropped.
		if (abort)
			doInterrupt();
		closeConnection();
	}

	private void request(boolean post) throws ComponentException {
		if (url.length() == 0)
			throw new ComponentException(152, "No URL. Please specify a URL.");
		URL target;
		try {
			target = new URL(url);
		} catch (MalformedURLException e) {
			throw new ComponentException(152, "Bad URL: " + url);
		}
		// The response fields are emptied before sending, so after a failure they hold nothing
		// from an older request.
		responseData = EMPTY_BYTES;
		responseContentType = "";
		statusCode = 0;
		synchronized (lock) {
			// Cleared per send, so an interrupt that came before this request does not cancel it.
			interrupted = false;
		}
		// A redirect loop is cut after 20 hops.
		for (int hops = 0;; hops++) {
			// Each hop opens a new connection and resends the post body while the method is still
			// POST, as it is after a 307 or 308.
			HttpURLConnection c = open(target, post);
			try {
				statusCode = c.getResponseCode();
				String location = c.getHeaderField("Location");
				// When redirects are off, no Location is given, the handler declines, or 20 hops
				// are used, the 3xx response is kept and raised below as error 151.
				if (followRedirects && location != null && hops < 20 && (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307 || statusCode == 308)) {
					boolean accept[] = { true };
					fireRedirect(location, accept);
					if (accept[0]) {
						// The redirect's body is read and dropped, so its transfer events fire but
						// responseData is not set from it.
						readBody(c);
						// Location may be relative; it resolves against the current URL.
						target = new URL(target, location);
						// As browsers do, a 303 (and a 301 or 302 after a POST) goes on as a GET.
						if (statusCode == 303 || statusCode < 307)
							post = false;
						continue;
					}
				}
				fireResponseHeaders(c, target);
				responseContentType = c.getContentType() != null ? c.getContentType() : "";
				// The body is read before the status check, so an error response stays available
				// through getResponseData.
				responseData = readBody(c);
			} catch (IOException e) {
				throw failure(e);
			}
			if (statusCode >= 300)
				throw new ComponentException(151, "HTTP error: " + c.getHeaderField(0));
			return;
		}
	}

	private HttpURLConnection open(URL target, boolean post) throws ComponentException {
		HttpURLConnection c;
		try {
			c = (HttpURLConnection) target.openConnection();
			synchronized (lock) {
				conn = c;
			}
			// Redirects are left to the loop in request, so fireRedirect sees each one.
			c.setInstanceFollowRedirects(false);
			// Example: a timeout of 60 gives 60000 ms for both connecting and reading.
			c.setConnectTimeout((int) (timeout * 1000));
			c.setReadTimeout((int) (timeout * 1000));
			c.setRequestMethod(post ? "POST" : "GET");
			// the other headers are written here, so that a subclass's addHeaders keeps them
			StringBuffer header = new StringBuffer(otherHeaders);
			if (otherHeaders.length() > 0 && !otherHeaders.endsWith("\n"))
				header.append("\r\n");
			addHeaders(header);
			// Lines are split on CR and LF; a line with no colon, or one that starts with a colon,
			// is skipped.
			StringTokenizer lines = new StringTokenizer(header.toString(), "\r\n");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken();
				int colon = line.indexOf(':');
				if (colon > 0)
					c.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			if (post) {
				if (requestContentType.length() > 0)
					c.setRequestProperty("Content-Type", requestContentType);
				c.setDoOutput(true);
				// Fixed-length streaming sends the body without buffering it and declares its
				// length.
				c.setFixedLengthStreamingMode(postData.length);
			}
			c.connect();
			fireConnected(0, "Connected to " + target.getHost() + ".");
			if (post) {
				// A fresh buffer per POST, so transferBuffers[0] holds only the last body sent.
				transferBuffers[0] = new ByteBuilder();
				fireStartTransfer(0);
				OutputStream out = c.getOutputStream();
				out.write(postData);
				out.close();
				transferBuffers[0].append(postData);
				fireTransfer(0, 0, postData);
				fireEndTransfer(0);
			}
		} catch (IOException e) {
			throw failure(e);
		}
		return c;
	}

	private void fireResponseHeaders(HttpURLConnection c, URL target) {
		String line = c.getHeaderField(0);
		// Example: HTTP/1.1 200 OK gives version HTTP/1.1; a missing status line also gives
		// HTTP/1.1.
		String version = line != null && line.indexOf(' ') > 0 ? line.substring(0, line.indexOf(' ')) : "HTTP/1.1";
		String reason = null;
		try {
			reason = c.getResponseMessage();
		} catch (IOException ignored) {
			// the status line was read already, so this does not happen
		}
		fireStatus(version, statusCode, reason != null ? reason : "", target.toString());
		// Index 0 is the status line, so the real headers start at 1 and end at the first null
		// key.
		for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
			String name = c.getHeaderFieldKey(i);
			String value = c.getHeaderField(i);
			fireHeader(name, value);
			if (name.equalsIgnoreCase("Set-Cookie"))
				fireCookie(value);
		}
	}

	// "name=value; Expires=...; Domain=...; Path=...; Secure"
	private void fireCookie(String header) {
		// Example: id=42; Path=/; Secure gives name id, value 42, path / and secure true, with
		// empty expires and domain.
		String parts[] = header.split(";");
		int eq = parts[0].indexOf('=');
		// A cookie with no = in its first part raises no event.
		if (eq < 0)
			return;
		String expires = "", domain = "", path = "";
		boolean secure = false;
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			int e = p.indexOf('=');
			String n = e < 0 ? p : p.substring(0, e).trim();
			String v = e < 0 ? "" : p.substring(e + 1).trim();
			if (n.equalsIgnoreCase("Expires"))
				expires = v;
			else if (n.equalsIgnoreCase("Domain"))
				domain = v;
			else if (n.equalsIgnoreCase("Path"))
				path = v;
			else if (n.equalsIgnoreCase("Secure"))
				secure = true;
		}
		fireSetCookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(), expires, domain, path, secure);
	}

	// An error status answers on the error stream, which is null when the body is empty.
	private byte[] readBody(HttpURLConnection c) throws IOException {
		// Statuses below 400, redirects included, are read from the normal input stream.
		InputStream in = statusCode >= 400 ? c.getErrorStream() : c.getInputStream();
		transferBuffers[1] = new ByteBuilder();
		fireStartTransfer(1);
		if (in != null) {
			byte buf[] = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				long off = transferBuffers[1].length();
				// Each chunk is a fresh copy, so a handler may keep data while buf is reused;
				// offset is the running length before the chunk.
				byte chunk[] = new byte[n];
				System.arraycopy(buf, 0, chunk, 0, n);
				transferBuffers[1].append(chunk);
				fireTransfer(1, off, chunk);
			}
			in.close();
		}
		fireEndTransfer(1);
		return transferBuffers[1].toBytes();
	}

	private ComponentException failure(IOException e) {
		boolean stopped;
		synchronized (lock) {
			stopped = interrupted;
		}
		ComponentException error;
		// An interrupt wins over a timeout, since disconnecting can surface as any IOException.
		if (stopped)
			error = new ComponentException(201, "Interrupted.");
		else if (e instanceof SocketTimeoutException)
			error = new ComponentException(201, "Timeout.");
		else
			error = new ComponentException(150, e.toString());
		// fireError runs before the caller throws, so subclasses see the error first.
		fireError(error.getCode(), error.getMessage());
		return error;
	}

	// Events: subclasses override those they report.

	public void fireConnected(int code, String description) {
	}

	/**
	 * The connection is gone, so it is not closed again.
	 */
	public void fireDisconnected(int code, String description) {
		synchronized (lock) {
			conn = null;
		}
	}

	public void fireError(int code, String description) {
	}

	public void fireStatus(String httpVersion, int statusCode, String description, String url) {
	}

	public void fireHeader(String name, String value) {
	}

	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	/**
	 * accept[0] starts true; a handler sets it false to stop at the redirect.
	 */
	public void fireRedirect(String location, boolean accept[]) {
	}

	public void fireStartTransfer(int stream) {
	}

	public void fireTransfer(int stream, long offset, byte data[]) {
	}

	public void fireEndTransfer(int stream) {
	}
}
