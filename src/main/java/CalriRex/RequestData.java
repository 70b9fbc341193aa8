/*
 * Parses query and form text into name-value tables, keeping each list of names in first-seen
 * order, and stores server variables the same way. getValue searches query, form and server in
 * that order, so a query parameter hides a form field or server variable of the same name. The
 * body, application path, authentication flag and transfer are held as given.
 */
package CalriRex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The parts of one request that a host hands the engine: query string and form parameters parsed
 * from their raw text, server variables and body.
 */
public class RequestData {

	private Vector queryNames = new Vector();
	private Hashtable query = new Hashtable();
	private Vector formNames = new Vector();
	private Hashtable form = new Hashtable();
	private Vector serverNames = new Vector();
	private Hashtable server = new Hashtable();
	private String body;
	private String applicationPath;
	private boolean authenticated;
	private String transfer;

	public RequestData(String queryString, String formText, String body, String applicationPath, boolean authenticated) {
		// A null query or form string leaves that table empty.
		parse(queryString, queryNames, query);
		parse(formText, formNames, form);
		this.body = body;
		this.applicationPath = applicationPath;
		this.authenticated = authenticated;
	}

	private static void parse(String text, Vector names, Hashtable values) {
		if (text == null)
			return;
		// Example: a=1&b&a=2 gives the names a and b, with a=2 and b empty; empty pieces, as from
		// &&, are skipped.
		String[] pairs = text.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq));
			// A repeated name keeps its first position in the list, but the last value wins.
			if (!values.containsKey(name))
				names.add(name);
			values.put(name, eq < 0 ? "" : decode(pairs[i].substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			// URLDecoder turns + into a space and %xx into bytes read as UTF-8; a malformed escape
			// throws IllegalArgumentException.
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so in practice this branch is not reached.
			return s;
		}
	}

	public void setServerVariable(String name, String value) {
		if (!server.containsKey(name))
			serverNames.add(name);
		server.put(name, value);
	}

	// A plain name is looked up in the query string, then the form, then the server variables.
	public String getValue(String key) {
		String val = getQueryParam(key);
		if (val == null)
			val = getFormParam(key);
		if (val == null)
			val = getServerVariable(key);
		return val;
	}

	public String getBody() throws IOException {
		return body;
	}

	public String getQueryParam(String name) {
		return (String) query.get(name);
	}

	public String[] getQueryParamNames() {
		// Builds a new array on each call, in first-seen order.
		return (String[]) queryNames.toArray(new String[0]);
	}

	public String getFormParam(String name) {
		return (String) form.get(name);
	}

	public String[] getFormParamNames() {
		return (String[]) formNames.toArray(new String[0]);
	}

	public String getServerVariable(String name) {
		return (String) server.get(name);
	}

	public String[] getServerVariableNames() {
		return (String[]) serverNames.toArray(new String[0]);
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	public String getTransfer() {
		return transfer;
	}
}
