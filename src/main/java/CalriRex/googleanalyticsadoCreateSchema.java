package CalriRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CreateCustomSchema: writes TableName.rsd into OutputFolder (or the Location folder) as a
 * Reporting table of the given dimensions and metrics, all default columns. A name that a
 * built-in table has keeps that table's column name and type.
 */
public class googleanalyticsadoCreateSchema extends OperationBase {

	public Vector run(EventData input, Hashtable settings) throws Exception {
		ConnectionSettings s = (ConnectionSettings) settings;
		String table = input.getValue("TableName");
		// the name becomes a file name, so no path may hide in it
		if (table == null || !table.matches("[A-Za-z0-9_]+"))
			throw new Exception("TableName must be letters, digits and underscores: " + table);
		String folder = GoogleAnalyticsClient.value(input, s, "OutputFolder");
		if (folder.length() == 0)
			folder = s.getProperty("Location");
		if (folder.length() == 0)
			throw new Exception("Give OutputFolder or set the Location connection property.");
		String metrics = input.getValue("Metrics");
		if (metrics == null || metrics.trim().length() == 0)
			throw new Exception("Metrics is required.");

		Hashtable known = new Hashtable();
		GoogleAnalyticsSchemas schemas = GoogleAnalyticsSchemas.getDefault();
		String[] names = schemas.getSchemaNames();
		for (int i = 0; i < names.length; i++)
			if (names[i].endsWith(".RSD"))
				GoogleAnalyticsClient.columns(schemas.getSchema(names[i]), known);

		String desc = input.getValue("Description");
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:script>\n  <rsb:info title=\"").append(xml(table)).append("\" desc=\"").append(xml(desc == null ? "" : desc)).append("\">\n");
		columns(sb, input.getValue("Dimensions"), true, known);
		columns(sb, metrics, false, known);
		internal(sb, "StartDate", "Start date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).");
		internal(sb, "EndDate", "End date for fetching Analytics data. Either a date string or a relative date (e.g., today, yesterday, or #daysAgo).");
		internal(sb, "Dimensions", "A comma-separated list of dimensions to retrieve in addition to the columns defined in the schema. Set to empty string to retrieve no dimensions.");
		internal(sb, "Metrics", "A comma-separated list of metrics to retrieve in addition to the columns defined in the schema.");
		sb.append("    <input name=\"Rows@Next\" desc=\"Identifier for the next page of results. Do not set this value manually.\" />\n");
		sb.append("    <input name=\"Segments\" desc=\"Segments the data returned for your request. Either a SegmentId or a custom segment.\" />\n");
		sb.append("  </rsb:info>\n  <rsb:set attr=\"service\" value=\"Reporting\" />\n");
		sb.append("  <rsb:script method=\"GET\">\n    <rsb:set attr=\"operation\" value=\"googleanalyticsReportingList\" />\n");
		sb.append("    <rsb:call op=\"googleanalyticsadoGetAnalyticsData\" output=\"gaout\" ignoreprefix=\"ga\">\n");
		sb.append("      <rsb:push item=\"gaout\"/>\n    </rsb:call>\n  </rsb:script>\n</rsb:script>\n");

		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new Exception("Cannot create the folder " + folder + ".");
		File file = new File(dir, table + ".rsd");
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(sb.toString());
		}
		finally {
			w.close();
		}
		s.log(2, "Wrote schema " + file.getPath());
		EventData out = new EventData();
		out.put("Success", "true");
		out.put("SchemaFile", file.getAbsolutePath());
		Vector result = new Vector();
		result.add(out);
		return result;
	}

	private static void columns(StringBuffer sb, String list, boolean dimension, Hashtable known) {
		if (list == null)
			return;
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].trim();
			if (name.length() == 0)
				continue;
			EventData attr = (EventData) known.get(GoogleAnalyticsClient.apiName(name).toLowerCase());
			String column = name.startsWith("ga:") ? name.substring(3) : name;
			column = Character.toUpperCase(column.charAt(0)) + column.substring(1);
			String type = dimension ? "string" : "double";
			String desc = "";
			if (attr != null) {
				column = attr.getValue("name");
				type = attr.getValue("xs:type");
				desc = attr.getValue("desc") == null ? "" : attr.getValue("desc");
			}
			sb.append("    <attr name=\"").append(xml(column)).append("\" xs:type=\"").append(xml(type))
				.append("\" readonly=\"true\" required=\"false\" desc=\"").append(xml(desc)).append("\" other:dimension=\"")
				.append(dimension ? "True\" other:defaultdimension=\"True\"" : "False\" other:defaultmetric=\"True\"").append(" />\n");
		}
	}

	private static void internal(StringBuffer sb, String name, String desc) {
		sb.append("    <attr name=\"").append(name).append("\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"")
			.append(desc).append("\" other:internalcolumn=\"true\" />\n");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
