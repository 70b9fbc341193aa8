package CalriRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The GET of every table: the input's service and operation pick a Management list or the Core
 * Reporting query; all pages are read, and each row comes out as an item of "ga:" names.
 */
public class googleanalyticsadoGetAnalyticsData extends OperationBase {

	// the start date when neither a StartDate condition nor the DefaultFilter gives one
	static final String DEFAULT_START = "30daysAgo";

	public Vector run(EventData input, Hashtable settings) throws Exception {
		ConnectionSettings s = (ConnectionSettings) settings;
		String service = input.getValue("service");
		String operation = input.getValue("operation");
		String mg = GoogleAnalyticsClient.baseUrl(s, false) + "/analytics/v3/management/";
		if ("Management".equalsIgnoreCase(service)) {
			String account = pathId(input, "AccountId");
			if ("googleanalyticsAccountsList".equalsIgnoreCase(operation))
				return list(s, mg + "accounts");
			if ("googleanalyticsWebPropertiesList".equalsIgnoreCase(operation))
				return list(s, mg + "accounts/" + account + "/webproperties");
			if ("googleanalyticsProfilesList".equalsIgnoreCase(operation))
				return list(s, mg + "accounts/" + account + "/webproperties/" + pathId(input, "WebPropertyId") + "/profiles");
			if ("googleanalyticsSegmentsList".equalsIgnoreCase(operation))
				return list(s, mg + "segments");
		}
		else if ("Reporting".equalsIgnoreCase(service) && "googleanalyticsReportingList".equalsIgnoreCase(operation))
			return report(input, s);
		throw new Exception("Unknown operation " + operation + " of service " + service + ".");
	}

	// a condition's id in the path, "~all" without one
	private static String pathId(EventData input, String name) throws Exception {
		String v = input.getValue(name);
		return v == null || v.length() == 0 ? "~all" : GoogleAnalyticsClient.encode(v);
	}

	// Management lists give at most 1000 items a page.
	private Vector list(ConnectionSettings s, String url) throws Exception {
		Vector result = new Vector();
		int max = Math.min(1000, Integer.parseInt(s.getProperty("Pagesize").length() > 0 ? s.getProperty("Pagesize") : "10000"));
		for (int start = 1;;) {
			JsonObject page = GoogleAnalyticsClient.get(s, url + "?start-index=" + start + "&max-results=" + max);
			JsonArray items = page.has("items") ? page.getAsJsonArray("items") : new JsonArray();
			for (int i = 0; i < items.size(); i++)
				result.add(GoogleAnalyticsClient.item(items.get(i).getAsJsonObject()));
			start += items.size();
			if (items.size() == 0 || !page.has("totalResults") || start > page.get("totalResults").getAsInt())
				return result;
		}
	}

	private Vector report(EventData input, ConnectionSettings s) throws Exception {
		String profile = GoogleAnalyticsClient.value(input, s, "Profile");
		if (profile.length() == 0)
			throw new Exception("Set the Profile connection property to the Id of a profile (view), as the Profiles table lists them.");
		Hashtable filter = ConnectionStringParser.parse(s.getProperty("DefaultFilter"));
		String start = date(condition(input, filter, "StartDate", DEFAULT_START));
		String end = date(condition(input, filter, "EndDate", "today"));

		// the columns that are dimensions or metrics: those selected, or for SELECT * the defaults,
		// and the dimensions that a condition names, so that the rows can be filtered on them
		String table = input.getValue("_table");
		if (table == null || table.length() == 0)
			throw new Exception("The input names no table.");
		String script = GoogleAnalyticsClient.tableScript(table, s);
		Vector attrs = InfoElement.read(script).attrs;
		String selected = input.getValue("_columns");
		Vector dims = new Vector();
		Vector mets = new Vector();
		for (int i = 0; i < attrs.size(); i++) {
			EventData attr = (EventData) attrs.get(i);
			String flag = attr.getValue("other:dimension");
			if (flag == null)
				continue;
			boolean dimension = flag.equalsIgnoreCase("true");
			boolean wanted = selected != null ? contains(selected, attr.getValue("name"))
				: "true".equalsIgnoreCase(attr.getValue(dimension ? "other:defaultdimension" : "other:defaultmetric"));
			if (wanted || dimension && input.getValue(attr.getValue("name")) != null)
				add(dimension ? dims : mets, attr.getValue("name"));
		}
		String extra = input.getValue("Dimensions");
		if (extra != null && extra.trim().length() == 0)
			dims.clear();
		else
			addAll(dims, extra);
		addAll(mets, input.getValue("Metrics"));

		String url = GoogleAnalyticsClient.baseUrl(s, false) + "/analytics/v3/data/ga?ids="
			+ GoogleAnalyticsClient.encode(profile.startsWith("ga:") ? profile : "ga:" + profile)
			+ "&start-date=" + GoogleAnalyticsClient.encode(start) + "&end-date=" + GoogleAnalyticsClient.encode(end)
			+ "&metrics=" + GoogleAnalyticsClient.encode(join(mets));
		if (dims.size() > 0)
			url += "&dimensions=" + GoogleAnalyticsClient.encode(join(dims));
		String segment = input.getValue("Segments");
		if (segment != null && segment.length() > 0)
			url += "&segment=" + GoogleAnalyticsClient.encode(segment);
		String sampling = GoogleAnalyticsClient.value(input, s, "SamplingLevel");
		if (sampling.length() > 0)
			url += "&samplingLevel=" + GoogleAnalyticsClient.encode(sampling);
		String pagesize = GoogleAnalyticsClient.value(input, s, "Pagesize");
		int max = pagesize.length() > 0 ? Integer.parseInt(pagesize) : 10000;

		// the API names the columns in its own case: back to the table's column names
		Hashtable names = GoogleAnalyticsClient.columns(script, new Hashtable());
		Vector result = new Vector();
		for (int first = 1;;) {
			JsonObject page = GoogleAnalyticsClient.get(s, url + "&start-index=" + first + "&max-results=" + max);
			JsonArray headers = page.getAsJsonArray("columnHeaders");
			JsonArray rows = page.has("rows") ? page.getAsJsonArray("rows") : new JsonArray();
			for (int r = 0; r < rows.size(); r++) {
				JsonArray row = rows.get(r).getAsJsonArray();
				EventData item = new EventData();
				for (int c = 0; c < headers.size() && c < row.size(); c++) {
					String api = headers.get(c).getAsJsonObject().get("name").getAsString();
					EventData attr = (EventData) names.get(api.toLowerCase());
					String name = attr != null ? attr.getValue("name") : Character.toUpperCase(api.charAt(3)) + api.substring(4);
					JsonElement v = row.get(c);
					String value = v.isJsonNull() ? "" : v.getAsString();
					// ga:date is YYYYMMDD; the Date column is a date
					if (api.equalsIgnoreCase("ga:date") && value.matches("[0-9]{8}"))
						value = value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6);
					item.put("ga:" + name, value);
				}
				// the internal columns tell what was asked
				item.put("ga:StartDate", start);
				item.put("ga:EndDate", end);
				item.put("ga:Dimensions", join(dims));
				item.put("ga:Metrics", join(mets));
				result.add(item);
			}
			first += rows.size();
			if (rows.size() == 0 || first > page.get("totalResults").getAsInt())
				return result;
		}
	}

	// the input's condition, else the DefaultFilter's, else the default
	private static String condition(EventData input, Hashtable filter, String name, String dflt) {
		String v = input.getValue(name);
		if (v != null && v.length() > 0)
			return v;
		for (Enumeration en = filter.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (key.trim().equalsIgnoreCase(name))
				return ((String) filter.get(key)).trim();
		}
		return dflt;
	}

	// today, yesterday and NdaysAgo in the API's spelling; a timestamp's date part; else as given
	static String date(String v) {
		v = v.trim();
		if (v.equalsIgnoreCase("today") || v.equalsIgnoreCase("yesterday"))
			return v.toLowerCase();
		if (v.toLowerCase().matches("[0-9]+daysago"))
			return v.substring(0, v.length() - 7) + "daysAgo";
		if (v.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}[ T].*"))
			return v.substring(0, 10);
		return v;
	}

	private static boolean contains(String list, String name) {
		String[] names = list.split(",");
		for (int i = 0; i < names.length; i++)
			if (names[i].trim().equalsIgnoreCase(name))
				return true;
		return false;
	}

	private static void add(Vector names, String column) {
		String api = GoogleAnalyticsClient.apiName(column.trim());
		for (int i = 0; i < names.size(); i++)
			if (((String) names.get(i)).equalsIgnoreCase(api))
				return;
		names.add(api);
	}

	private static void addAll(Vector names, String list) {
		if (list == null)
			return;
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				add(names, parts[i]);
	}

	private static String join(Vector names) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			sb.append(i > 0 ? "," : "").append(names.get(i));
		return sb.toString();
	}
}
