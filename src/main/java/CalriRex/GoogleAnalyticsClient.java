/*
 * Sends Google Analytics API and OAuth requests over one reused HttpBase per connection id and
 * turns their JSON into items and column names. get and post both go through send. send locks that
 * client, resets it, sets URL and timeout plus either a bearer token or a form body, logs, and
 * parses the reply with Gson. Statuses of 300 and up become IOException2 carrying the status as
 * code and the best message found in the body. The helpers map API fields to ga: attribute names
 * and table scripts to their dimension columns.
 */
package CalriRex;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * What the Google Analytics operations share: one HttpBase kept per connection id, the addresses
 * under BaseURL, the bearer token and Timeout, the log, Google's JSON read with Gson and its
 * errors turned into IOException2 with the HTTP status as code; and the names of the tables'
 * dimension and metric columns in the API.
 */
public class GoogleAnalyticsClient {

	private static final String API = "https://www.googleapis.com";
	private static final String ACCOUNTS = "https://accounts.google.com";

	// connection id -> its HttpBase, until googleanalyticsCloseHttpConnection ends it
	private static Hashtable clients = new Hashtable();

	// Where the analytics paths (or, for oauth, the OAuth endpoints) live: BaseURL serves both.
	public static String baseUrl(ConnectionSettings settings, boolean oauth) {
		String base = settings.getProperty("BaseURL");
		if (base.length() == 0)
			return oauth ? ACCOUNTS : API;
		// A trailing slash is dropped so that callers can append paths that start with one.
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	public static JsonObject get(ConnectionSettings settings, String url) throws Exception {
		return send(settings, url, null);
	}

	// POSTs a form, as the token endpoint takes it; no bearer token goes with it.
	public static JsonObject post(ConnectionSettings settings, String url, String form) throws Exception {
		return send(settings, url, form);
	}

	private static JsonObject send(ConnectionSettings settings, String url, String form) throws Exception {
		HttpBase http = client(settings.connectionId);
		String body;
		int status;
		// Locking the shared client keeps two requests on one connection from mixing their
		// settings and responses.
		synchronized (http) {
			// Action 4 clears the headers, body and response left by the previous request on this
			// reused client, and closes its connection.
			http.performAction(4);
			http.setURL(url);
			String timeout = settings.getProperty("Timeout");
			// In seconds; a non-numeric Timeout fails in Long.parseLong.
			http.setTimeout(timeout.length() > 0 ? Long.parseLong(timeout) : 60);
			if (form == null) {
				String token = settings.getProperty("OAuthAccessToken");
				if (token.length() > 0)
					http.setOtherHeaders("Authorization: Bearer " + token + "\r\n");
			}
			else {
				http.setPostData(form.getBytes("UTF-8"));
				http.setRequestContentType("application/x-www-form-urlencoded");
			}
			settings.log(2, (form == null ? "GET " : "POST ") + url);
			try {
				http.performAction(form == null ? 1 : 2);
			}
			catch (ComponentException e) {
				// 151 is an HTTP error status, whose body tells what went wrong
				if (e.getCode() != 151)
					throw e;
			}
			// Read inside the lock, before another request can reset the client.
			status = http.getStatusCode();
			body = new String(http.getResponseData(), "UTF-8");
		}
		settings.log(2, "HTTP " + status + " " + url);
		settings.log(3, body);
		JsonElement json = null;
		try {
			json = JsonParser.parseString(body);
		}
		catch (JsonSyntaxException e) {
			// not JSON: told below
		}
		// The error status is checked before the JSON shape, so an error body that is not JSON
		// still gives a message.
		if (status >= 300)
			throw new IOException2(String.valueOf(status), errorMessage(json, status, body));
		if (json == null || !json.isJsonObject())
			throw new IOException2(String.valueOf(status), "The response of " + url + " is not a JSON object.");
		return json.getAsJsonObject();
	}

	// Google's {"error":{"message":...}}, the token endpoint's {"error":..,"error_description":..}
	private static String errorMessage(JsonElement json, int status, String body) {
		if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")) {
			JsonObject o = json.getAsJsonObject();
			JsonElement error = o.get("error");
			if (error.isJsonObject() && error.getAsJsonObject().has("message"))
				return error.getAsJsonObject().get("message").getAsString();
			if (error.isJsonPrimitive())
				return error.getAsString() + (o.has("error_description") ? ": " + o.get("error_description").getAsString() : "");
		}
		// Example: a 503 with a long HTML body reports HTTP error 503 and the body's first 200
		// chars.
		return "HTTP error " + status + (body.length() > 0 ? ": " + (body.length() > 200 ? body.substring(0, 200) : body) : "");
	}

	private static HttpBase client(String connectionId) {
		synchronized (clients) {
			HttpBase http = (HttpBase) clients.get(connectionId);
			if (http == null) {
				// Created on first use and kept until close; concurrent first calls share one
				// client through the lock.
				http = new HttpBase(null, null);
				clients.put(connectionId, http);
			}
			return http;
		}
	}

	// Ends the kept client of a connection; false when it had none.
	public static boolean close(String connectionId) {
		// Hashtable.remove synchronizes on the table itself, the same monitor that client() takes.
		HttpBase http = (HttpBase) clients.remove(connectionId);
		if (http == null)
			return false;
		http.closeConnection();
		return true;
	}

	// The input's value of a name, else the connection's setting of it.
	public static String value(EventData input, ConnectionSettings settings, String name) {
		String v = input.getValue(name);
		// An empty input value counts as absent.
		return v != null && v.length() > 0 ? v : settings.getProperty(name);
	}

	public static String encode(String s) throws Exception {
		// Form-encodes a value for a query string or a token form; spaces become +.
		return URLEncoder.encode(s, "UTF-8");
	}

	// An API object as one output item: "ga:" and the field name with its first letter upper-cased.
	public static EventData item(JsonObject o) {
		EventData item = new EventData();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			item.put("ga:" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1), text(e.getValue()));
		return item;
	}

	// A link object gives its href; other objects and arrays their values, comma-separated.
	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull())
			return "";
		if (e.isJsonPrimitive())
			return e.getAsString();
		if (e.isJsonObject() && e.getAsJsonObject().has("href"))
			return text(e.getAsJsonObject().get("href"));
		StringBuffer sb = new StringBuffer();
		// Objects without href are walked by their entries' values, arrays by their elements.
		Iterable values = e.isJsonArray() ? (JsonArray) e : e.getAsJsonObject().entrySet();
		for (Object v : values) {
			String t = text(v instanceof Map.Entry ? (JsonElement) ((Map.Entry) v).getValue() : (JsonElement) v);
			// Empty parts add no comma: ["a","","b"] gives a,b.
			sb.append(sb.length() > 0 && t.length() > 0 ? "," : "").append(t);
		}
		return sb.toString();
	}

	// Column Sessions is ga:sessions; a name all in capitals (CTR) keeps its case.
	public static String apiName(String column) {
		if (column.startsWith("ga:"))
			return column;
		if (column.equals(column.toUpperCase()))
			return "ga:" + column;
		return "ga:" + Character.toLowerCase(column.charAt(0)) + column.substring(1);
	}

	// The script of a table: name.rsd in the Location folder when it is there, else the built-in one.
	public static String tableScript(String table, ConnectionSettings settings) throws Exception {
		// The second entry of what findScript returns is used as the script itself.
		String[] found = DriverConnection.findScript(settings, table, ".rsd");
		if (found == null)
			throw new Exception("No such table: " + table + ".");
		return found[1];
	}

	// The dimension and metric columns of a script's info: lower-case API name -> the attr's item.
	public static Hashtable columns(String script, Hashtable into) throws Exception {
		InfoElement info = InfoElement.read(script);
		Vector attrs = info == null ? new Vector() : info.attrs;
		for (int i = 0; i < attrs.size(); i++) {
			EventData attr = (EventData) attrs.get(i);
			// Keys are lower-cased API names, so Sessions and ga:sessions both land on
			// ga:sessions.
			String key = apiName(attr.getValue("name")).toLowerCase();
			// Only attrs that have an other:dimension attribute, of any value, are kept. A key
			// seen earlier, in this script or already in the given table, wins.
			if (attr.getValue("other:dimension") != null && !into.containsKey(key))
				into.put(key, attr);
		}
		return into;
	}
}
