/*
 * Serves JDBC Statement and PreparedStatement calls through a dynamic proxy whose handler is this
 * class. create parses prepared SQL once and sizes the parameter list to its '?' count. invoke
 * dispatches on the method name: it stores parameters, runs execute, or refuses what it does not
 * know. Every run goes to the owning connection's execute, and the last result set and update
 * count are kept for getResultSet and getUpdateCount.
 */
package CalriRex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A Statement, or a PreparedStatement when made with its SQL, served through a Proxy. A prepared
 * statement's '?' take the values of setString, setInt and setObject by index from 1.
 */
class DriverStatement implements InvocationHandler {

	private DriverConnection connection;
	private String sql;
	private SqlCommand prepared;
	/**
	 * One slot per '?', null until set; index 1 fills slot 0.
	 */
	private Vector params = new Vector();
	private ResultSet resultSet;
	/**
	 * Stays -1 while the last run was a query or nothing has run yet, as JDBC expects.
	 */
	private int updateCount = -1;
	private boolean closed;

	static Object create(DriverConnection connection, String sql) throws SQLException {
		DriverStatement s = new DriverStatement();
		s.connection = connection;
		if (sql != null) {
			s.sql = sql;
			s.prepared = SqlCommand.parse(sql);
			s.params.setSize(s.prepared.paramCount);
		}
		Class type = sql == null ? Statement.class : PreparedStatement.class;
		// The proxy implements only the one interface, so casts to other JDBC types fail.
		return Proxy.newProxyInstance(DriverStatement.class.getClassLoader(), new Class[] { type }, s);
	}

	public Object invoke(Object p, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		if (m.getDeclaringClass() == Object.class)
			return DriverConnection.objectMethod(p, m, args);
		// close and isClosed are answered before the closed check, so isClosed still works after
		// close and a second close changes nothing.
		if (name.equals("close")) {
			closed = true;
			return null;
		}
		if (name.equals("isClosed"))
			return Boolean.valueOf(closed);
		if (closed)
			throw new DriverException("The statement is closed.");
		if (name.equals("getConnection"))
			return connection.proxy;
		// Only a prepared statement takes parameters; on a plain Statement these names fall
		// through to SQLFeatureNotSupportedException.
		if (prepared != null && (name.equals("setString") || name.equals("setInt") || name.equals("setObject"))) {
			int index = ((Integer) args[0]).intValue();
			if (index < 1 || index > params.size())
				throw new DriverException("The statement has no parameter " + index + ".");
			params.set(index - 1, args[1]);
			return null;
		}
		if (prepared != null && name.equals("clearParameters")) {
			// A fresh Vector of null slots, so every parameter must be set again.
			params = new Vector();
			params.setSize(prepared.paramCount);
			return null;
		}
		if (name.equals("executeQuery") || name.equals("executeUpdate") || name.equals("execute"))
			return execute(name, args == null ? null : (String) args[0]);
		if (name.equals("getResultSet"))
			return resultSet;
		if (name.equals("getUpdateCount"))
			return Integer.valueOf(updateCount);
		throw new SQLFeatureNotSupportedException(name);
	}

	// a statement of its own when given one, else the prepared one
	private Object execute(String how, String text) throws SQLException {
		if (text == null && prepared == null)
			throw new DriverException("No statement was given.");
		SqlCommand cmd = text == null ? prepared : SqlCommand.parse(text);
		// EXECUTE is run as a query: its result is taken as a ResultSet.
		boolean query = cmd.kind == SqlCommand.SELECT || cmd.kind == SqlCommand.EXECUTE;
		if (how.equals("executeQuery") && !query)
			throw new DriverException("executeQuery needs a SELECT or EXECUTE statement.");
		if (how.equals("executeUpdate") && query)
			throw new DriverException("executeUpdate needs an INSERT, UPDATE or DELETE statement.");
		// Text given at call time runs with no parameters; only the prepared SQL uses the stored
		// values.
		Object result = connection.execute(text == null ? sql : text, cmd, text == null ? params : new Vector());
		resultSet = query ? (ResultSet) result : null;
		updateCount = query ? -1 : ((Integer) result).intValue();
		if (how.equals("executeQuery"))
			return resultSet;
		if (how.equals("executeUpdate"))
			return Integer.valueOf(updateCount);
		// execute answers true when a result set was produced, as JDBC's execute does.
		return Boolean.valueOf(query);
	}
}
