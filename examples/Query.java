/*
 * Runs one SQL statement over JDBC from the command line and prints what it returns. Arguments
 * after the statement fill its parameters in order, all as strings, and a SQLException prints its
 * SQL state and exits with status 1.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The JDBC application's part: connects with the URL given, runs the statement given with the
 * remaining arguments as the values of its '?' parameters, and prints the rows tab-separated
 * under a line of column names. Run on the built jar:
 *   java -cp target/googleanalytics-jdbc-15.0.5816.jar examples/Query.java URL STATEMENT [VALUE ...]
 */
public class Query {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: Query URL STATEMENT [VALUE ...]");
			System.exit(2);
		}
		try (Connection conn = DriverManager.getConnection(args[0]);
				PreparedStatement st = conn.prepareStatement(args[1])) {
			// args[2] binds parameter 1, since JDBC parameter indexes start at 1.
			for (int i = 2; i < args.length; i++)
				st.setString(i - 1, args[i]);
			// execute returns false when the statement gives an update count rather than rows.
			if (!st.execute()) {
				System.out.println(st.getUpdateCount() + " row(s) changed");
				return;
			}
			// The result set is closed along with the statement by try-with-resources.
			ResultSet rs = st.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= md.getColumnCount(); i++)
				line.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
			System.out.println(line);
			while (rs.next()) {
				line.setLength(0);
				for (int i = 1; i <= md.getColumnCount(); i++)
					line.append(i > 1 ? "\t" : "").append(rs.getObject(i));
				System.out.println(line);
			}
		}
		catch (SQLException e) {
			System.err.println("Error " + e.getSQLState() + ": " + e.getMessage());
			System.exit(1);
		}
	}
}
