/*
 * Implements a JDBC connection without a class of its own. Every Connection call lands in invoke,
 * which hands out DriverStatement objects, and those call back into execute. execute picks select,
 * procedure or modify by the statement's kind. Each of these finds its script with script and
 * findScript, reads its rsb:info, runs it through run, and turns the pushed items into a
 * CachedRowSet with rowSet or into a count. convert turns text values into column types and serves
 * both the row set and the local WHERE filters.
 */
package CalriRex;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Vector;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The driver's connection, served as a java.sql.Connection through a Proxy. A statement runs the
 * script of its table (.rsd) or procedure (.rsb) on the connection's host, with its conditions and
 * values on the script's input item, and the items the script pushes come back as a CachedRowSet.
 */
class DriverConnection implements InvocationHandler {

	/**
	 * The object handed to callers; its calls come back to invoke with this handler.
	 */
	final Connection proxy;
	private ConnectionSettings settings;
	private ScriptHost host;
	/**
	 * Set by close and never cleared; after that, only close, isClosed and Object's methods still
	 * answer.
	 */
	private boolean closed;

	DriverConnection(ConnectionSettings settings, ScriptHost host) {
		this.settings = settings;
		this.host = host;
		proxy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, this);
	}

	public Object invoke(Object p, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		// Checked first, so equals, hashCode and toString work even on a closed connection.
		if (m.getDeclaringClass() == Object.class)
			return objectMethod(p, m, args);
		if (name.equals("close")) {
			close();
			return null;
		}
		if (name.equals("isClosed"))
			return Boolean.valueOf(closed);
		// Every other method, createStatement included, fails once the connection is closed.
		if (closed)
			throw new DriverException("The connection is closed.");
		// every overload: the SQL, when there is one, comes first
		if (name.equals("createStatement"))
			return DriverStatement.create(this, null);
		// The SQL is the first argument of every prepareStatement overload; any further arguments
		// are ignored.
		if (name.equals("prepareStatement"))
			return DriverStatement.create(this, (String) args[0]);
		// Any other Connection method, such as commit or getMetaData, is refused.
		throw new SQLFeatureNotSupportedException(name);
	}

	// equals, hashCode and toString of a proxy, which reach its handler too
	static Object objectMethod(Object p, Method m, Object[] args) {
		// Identity: a proxy equals only itself.
		if (m.getName().equals("equals"))
			return Boolean.valueOf(p == args[0]);
		if (m.getName().equals("hashCode"))
			return Integer.valueOf(System.identityHashCode(p));
		// The proxy's first interface name, then '@', then its identity hash in hex.
		return p.getClass().getInterfaces()[0].getName() + "@" + Integer.toHexString(System.identityHashCode(p));
	}

	/**
	 * Runs a statement with its parameter values (by index, null where unset): a ResultSet for
	 * SELECT and EXECUTE, the number of items the script pushed for the others.
	 */
	Object execute(String sql, SqlCommand cmd, Vector params) throws SQLException {
		// Logged at level 1, so the default verbosity writes every statement with its parameters.
		settings.log(1, "Executing: " + sql + (params.isEmpty() ? "" : " Parameters: " + params));
		Object result;
		int count;
		// For both kinds that return rows, the row set's size is the count that gets logged.
		if (cmd.kind == SqlCommand.SELECT) {
			result = select(cmd, params);
			count = ((CachedRowSet) result).size();
		} else if (cmd.kind == SqlCommand.EXECUTE) {
			result = procedure(cmd, params);
			count = ((CachedRowSet) result).size();
		} else {
			// Every kind other than SELECT and EXECUTE lands here and is run as INSERT, UPDATE or
			// DELETE.
			count = modify(cmd, params);
			result = Integer.valueOf(count);
		}
		settings.log(1, "Rows: " + count);
		return result;
	}

	void close() throws SQLException {
		if (closed)
			return;
		// Set before the disconnect script runs, so a failing script still leaves the connection
		// closed and a second close returns at once.
		closed = true;
		try {
			// SYS_DISCONNECT ends the HTTP client kept under the connection's id
			EventData connection = new EventData();
			connection.put("_userconnection", settings.connectionId);
			// The input item is empty; only the _connection item carries the id.
			run(script("sys_disconnect", ".rsd"), "GET", new EventData(), connection);
		}
		finally {
			// In finally, so the log is closed even when the disconnect script throws.
			if (settings.log != null)
				settings.log.close();
		}
	}

	private ResultSet select(SqlCommand cmd, Vector params) throws SQLException {
		String[] script = script(cmd.target, ".rsd");
		InfoElement info = info(script);
		EventData where = cmd.bind(cmd.whereNames, cmd.whereValues, params);
		Vector cols = new Vector();
		// When cmd.columns is set, each named column is matched to the info's declaration in any
		// case, and an undeclared one becomes a string column.
		if (cmd.columns != null) {
			String list = "";
			for (int i = 0; i < cmd.columns.size(); i++) {
				String name = (String) cmd.columns.get(i);
				EventData col = named(info.attrs, name);
				cols.add(col != null ? col : column(name));
				// The list uses the info's spelling: asking for "sessions" where the info declares
				// "Sessions" sends "Sessions".
				list += (i > 0 ? "," : "") + (col != null ? col.getValue("name") : name);
			}
			where.put("_columns", list);
		}
		where.put("_table", script[0]);
		// The script gets the WHERE values, _columns and _table on its input item, and answers
		// with the items it pushes.
		Vector rows = run(script, "GET", where, null);
		// With no column list, the result has the info's attributes first, then each extra
		// attribute seen in any row, in the order first seen, leaving out input names.
		if (cmd.columns == null) {
			// the info's columns, then what the rows carry beyond them (such as asked Dimensions)
			cols.addAll(info.attrs);
			for (int r = 0; r < rows.size(); r++) {
				Vector names = ((EventData) rows.get(r)).listAttributes(null, false);
				for (int i = 0; i < names.size(); i++) {
					String name = (String) names.get(i);
					if (named(cols, name) == null && named(info.inputs, name) == null)
						cols.add(column(name));
				}
			}
		}
		// a condition on a column the API does not filter by filters the rows here
		Vector filters = new Vector();
		// A condition becomes a local filter unless its name is a script input or a declared
		// column marked other:internalcolumn=true; a condition on an undeclared column is always
		// filtered here.
		for (int i = 0; i < cmd.whereNames.size(); i++) {
			String name = (String) cmd.whereNames.get(i);
			EventData col = named(info.attrs, name);
			if (named(info.inputs, name) == null && (col == null || !"true".equalsIgnoreCase(col.getValue("other:internalcolumn"))))
				filters.add(col != null ? col : column(name));
		}
		Vector kept = new Vector();
		for (int r = 0; r < rows.size(); r++) {
			EventData row = (EventData) rows.get(r);
			boolean keep = true;
			for (int i = 0; i < filters.size() && keep; i++) {
				EventData col = (EventData) filters.get(i);
				String name = col.getValue("name");
				Object v = convert(row.getValue(name), col);
				// Both sides go through convert, so an integer column counts 5 and " 5" as equal,
				// while string columns compare exactly, case included; a row lacking the value is
				// dropped.
				keep = v != null && v.equals(convert(where.getValue(name), col));
			}
			if (keep)
				kept.add(row);
		}
		// Only the kept rows go into the row set, under the columns gathered above.
		return rowSet(cols, kept);
	}

	private ResultSet procedure(SqlCommand cmd, Vector params) throws SQLException {
		String[] script = script(cmd.target, ".rsb");
		InfoElement info = info(script);
		EventData given = cmd.bind(cmd.names, cmd.values, params);
		Vector names = given.listAttributes(null, false);
		// A value named in the call that the procedure does not declare stops the call before the
		// script runs.
		for (int i = 0; i < names.size(); i++) {
			if (named(info.inputs, (String) names.get(i)) == null)
				throw new DriverException("The procedure " + cmd.target + " has no input " + names.get(i) + ".");
		}
		EventData in = new EventData();
		// Walks the declared inputs in order, taking the given value, else the declared default;
		// an input with neither is left out unless it is required.
		for (int i = 0; i < info.inputs.size(); i++) {
			EventData input = (EventData) info.inputs.get(i);
			String name = input.getValue("name");
			String value = given.getValue(name);
			if (value == null)
				value = input.getValue("default");
			if (value != null)
				in.put(name, value);
			else if ("true".equalsIgnoreCase(input.getValue("required")))
				throw new DriverException("The procedure " + cmd.target + " needs the input " + name + ".");
		}
		// The result columns are the info's outputs, whatever else the items carry.
		return rowSet(info.outputs, run(script, "GET", in, null));
	}

	// INSERT, UPDATE and DELETE run the table's POST, MERGE and DELETE scripts
	private int modify(SqlCommand cmd, Vector params) throws SQLException {
		String[] script = script(cmd.target, ".rsd");
		EventData in = cmd.bind(cmd.names, cmd.values, params);
		EventData where = cmd.bind(cmd.whereNames, cmd.whereValues, params);
		// Conditions are merged into the same input item as the values, so the script sees the SET
		// and WHERE values side by side.
		Vector names = where.listAttributes(null, false);
		for (int i = 0; i < names.size(); i++)
			in.put((String) names.get(i), where.getValue((String) names.get(i)));
		in.put("_table", script[0]);
		// Example: UPDATE runs the table's script with method MERGE; any kind that is not INSERT
		// or UPDATE gets DELETE.
		String method = cmd.kind == SqlCommand.INSERT ? "POST" : cmd.kind == SqlCommand.UPDATE ? "MERGE" : "DELETE";
		// The result is the number of items the script pushed.
		return run(script, method, in, null).size();
	}

	/**
	 * The file name (less its extension) and text of a table or procedure: from the Location folder
	 * when it has one of that name in any case, else built in.
	 */
	private String[] script(String name, String ext) throws SQLException {
		String[] found;
		try {
			// Both schema and I/O failures become a DriverException; the schema error goes through
			// failure, so a coded one keeps its code.
			found = findScript(settings, name, ext);
		}
		catch (SchemaException e) {
			throw failure(e);
		}
		catch (java.io.IOException e) {
			throw new DriverException("Cannot read " + name + ext + ": " + e.getMessage());
		}
		// null means that neither the folder nor the built-in scripts have it.
		if (found == null)
			throw new DriverException((ext.equals(".rsd") ? "No table " : "No procedure ") + name + ".");
		return found;
	}

	/**
	 * The name as found and the text of a table (.rsd) or procedure (.rsb): first in the Location
	 * folder, in any case, then among the built-in ones; null where neither has it.
	 */
	static String[] findScript(ConnectionSettings settings, String name, String ext) throws java.io.IOException {
		String location = settings.getProperty("Location");
		// An unset Location, or one whose listFiles gives null, leaves only the built-in scripts.
		File[] files = location.length() > 0 ? new File(location).listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().equalsIgnoreCase(name + ext)) {
				String text = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
				// Keeps the file's own spelling: asking for "sessions" when the folder has
				// "Sessions.rsd" gives "Sessions".
				return new String[] { files[i].getName().substring(0, name.length()), text };
			}
		}
		String text = GoogleAnalyticsSchemas.getDefault().getSchema(name + ext);
		// Built-in scripts are named in upper case, so the same request gives "SESSIONS".
		return text == null ? null : new String[] { name.toUpperCase(), text };
	}

	/**
	 * Runs a script for METHOD with the attributes of IN on its input item, and CONNECTION (when
	 * given) as its _connection item; gives the items it pushed.
	 */
	private Vector run(String[] script, String method, EventData in, EventData connection) throws SQLException {
		// A new collector for each run, so the items pushed by one statement never mix with
		// another's.
		ResultCollector rc = new ResultCollector(null);
		rc.setEnabled(true);
		try {
			ScriptContext ctx = (ScriptContext) host.createContext(rc, null, null);
			Writer w = ctx.getWriter();
			// The writer carries the method and the settings that the operations read while the
			// script runs.
			w.method = method;
			w.settings = settings;
			EventData item = w.getItem();
			Vector names = in.listAttributes(null, false);
			for (int i = 0; i < names.size(); i++)
				item.put((String) names.get(i), in.getValue((String) names.get(i)));
			// Only close passes a connection item.
			if (connection != null)
				w.setItem("_connection", connection);
			ctx.runText(script[1]);
		}
		catch (Exception e) {
			throw failure(e);
		}
		return rc.getResults();
	}

	/**
	 * A parse failure goes through failure, and a script without an info block is an error of its
	 * own.
	 */
	private static InfoElement info(String[] script) throws SQLException {
		InfoElement info;
		try {
			info = InfoElement.read(script[1]);
		}
		catch (Exception e) {
			throw failure(e);
		}
		if (info == null)
			throw new DriverException("The script of " + script[0] + " has no rsb:info.");
		return info;
	}

	// an rsb:throw, an operation's failure or the API's error keeps its code
	private static DriverException failure(Exception e) {
		// Other exceptions keep only their message, or their toString when the message is null.
		if (!(e instanceof IOException2))
			return new DriverException(e.getMessage() != null ? e.getMessage() : e.toString());
		String code = ((IOException2) e).getCode();
		// A code such as "403" also becomes vendor code 403; a code that is not a number keeps
		// vendor code 0 beside its text.
		int n = 0;
		try {
			n = Integer.parseInt(code);
		}
		catch (NumberFormatException notNumeric) {
		}
		return new DriverException(e.getMessage(), code, n);
	}

	private ResultSet rowSet(Vector cols, Vector rows) throws SQLException {
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		// With no columns, the metadata is set without a column count.
		if (cols.size() > 0) {
			md.setColumnCount(cols.size());
			for (int i = 0; i < cols.size(); i++) {
				EventData col = (EventData) cols.get(i);
				md.setColumnName(i + 1, col.getValue("name"));
				md.setColumnLabel(i + 1, col.getValue("name"));
				md.setColumnType(i + 1, sqlType(col));
				// The type name falls back to "string" when the column declares no xs:type.
				md.setColumnTypeName(i + 1, col.getValue("xs:type") != null ? col.getValue("xs:type") : "string");
			}
		}
		rs.setMetaData(md);
		for (int r = 0; r < rows.size(); r++) {
			EventData row = (EventData) rows.get(r);
			// inserted at the end, so the rows keep their order
			rs.afterLast();
			rs.moveToInsertRow();
			for (int i = 0; i < cols.size(); i++) {
				EventData col = (EventData) cols.get(i);
				// Each value is converted to its column's type; a row without the attribute gets
				// SQL NULL.
				Object v = convert(row.getValue(col.getValue("name")), col);
				if (v == null)
					rs.updateNull(i + 1);
				else
					rs.updateObject(i + 1, v);
			}
			rs.insertRow();
			// Leaves the insert row, so the next row can move to the end again.
			rs.moveToCurrentRow();
		}
		// Positioned before the first row, so the caller's first next() reaches the first row.
		rs.beforeFirst();
		return rs;
	}

	/**
	 * Returns the first entry whose "name" matches in any case, or null; used for column, input
	 * and output lookups alike.
	 */
	private static EventData named(Vector list, String name) {
		for (int i = 0; i < list.size(); i++) {
			EventData e = (EventData) list.get(i);
			if (name.equalsIgnoreCase(e.getValue("name")))
				return e;
		}
		return null;
	}

	// a column the info does not declare: a string
	private static EventData column(String name) {
		EventData col = new EventData();
		col.put("name", name);
		return col;
	}

	/**
	 * Reads xs:type in any case; a missing or unknown type, "string" included, maps to VARCHAR.
	 */
	private static int sqlType(EventData col) {
		String t = col.getValue("xs:type");
		t = t == null ? "" : t.toLowerCase();
		if (t.equals("integer"))
			return Types.INTEGER;
		if (t.equals("double"))
			return Types.DOUBLE;
		if (t.equals("date"))
			return Types.DATE;
		if (t.equals("datetime"))
			return Types.TIMESTAMP;
		if (t.equals("boolean"))
			return Types.BOOLEAN;
		return Types.VARCHAR;
	}

	// the value as its column's type; null for no value, and for "" in a column not of strings
	private static Object convert(String value, EventData col) throws SQLException {
		int type = sqlType(col);
		// Strings pass through untrimmed, and null stays null for every type.
		if (value == null || type == Types.VARCHAR)
			return value;
		String v = value.trim();
		// Blank numbers, booleans, dates and timestamps become null.
		if (v.length() == 0)
			return null;
		try {
			switch (type) {
			case Types.INTEGER:
				return Integer.valueOf(v);
			case Types.DOUBLE:
				return Double.valueOf(v);
			case Types.BOOLEAN:
				// Only "true" in any case gives true; "1" or "yes" gives false.
				return Boolean.valueOf(v);
			// Eight characters are read as yyyyMMdd; anything else is read by its first ten
			// characters as yyyy-MM-dd, and a shorter value fails.
			case Types.DATE:
				// the API writes dates as yyyyMMdd
				return java.sql.Date.valueOf(v.length() == 8 ? LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE) : LocalDate.parse(v.substring(0, 10)));
			default:
				try {
					// A value with an offset is converted to its instant; one without an offset
					// falls back to local time, with a space allowed between the date and the
					// time.
					return Timestamp.from(OffsetDateTime.parse(v).toInstant());
				}
				catch (DateTimeParseException noOffset) {
					return Timestamp.valueOf(LocalDateTime.parse(v.replace(' ', 'T')));
				}
			}
		}
		catch (RuntimeException e) {
			// Any parse failure, including a date that is too short, is reported with the raw
			// value, the column name and its declared type.
			throw new DriverException("The value '" + value + "' of " + col.getValue("name") + " is not of type " + col.getValue("xs:type") + ".");
		}
	}
}
