/*
 * Splits one statement into tokens, then reads them by recursive descent. parse picks a branch
 * from the first word in any case, and next, accept, expect, name and value advance the shared
 * cursor pos while filling kind, target and the vectors. Every token must be used up, apart from
 * one trailing ';'. Each '?' is numbered in the order it appears in the whole statement, and bind
 * uses that number to find the value in params.
 */
package CalriRex;

import java.sql.SQLException;
import java.util.Vector;

/**
 * One statement of the driver's SQL, read into its kind, target and name = value pairs:
 *   SELECT * | col[, col] FROM table [WHERE col = value [AND ...]]
 *   INSERT INTO table (col[, col]) VALUES (value[, value])
 *   UPDATE table SET col = value[, ...] [WHERE ...]
 *   DELETE FROM table [WHERE ...]
 *   EXEC[UTE] procedure [name = value[, ...]]
 * A value is a quoted string, a number or '?'. A '?' is kept as the Integer index of its parameter
 * and takes its value when the statement runs.
 */
class SqlCommand {

	/**
	 * kind always holds one of these; EXEC is stored as EXECUTE.
	 */
	static final String SELECT = "SELECT";
	static final String INSERT = "INSERT";
	static final String UPDATE = "UPDATE";
	static final String DELETE = "DELETE";
	static final String EXECUTE = "EXECUTE";

	String kind;
	String target;
	// the selected columns; null for *
	Vector columns;
	// INSERT's columns, UPDATE's SET columns, EXECUTE's inputs, and their values
	Vector names = new Vector();
	Vector values = new Vector();
	// WHERE col = value
	Vector whereNames = new Vector();
	Vector whereValues = new Vector();
	/**
	 * In "UPDATE t SET a = ? WHERE b = ?", a's value becomes index 0 and b's becomes index 1, so
	 * paramCount ends at 2.
	 */
	int paramCount;

	// a quoted string keeps its opening quote here, so no string can pass for a keyword or a name
	private Vector tokens = new Vector();
	private int pos;

	static SqlCommand parse(String sql) throws SQLException {
		SqlCommand c = new SqlCommand();
		c.tokenize(sql);
		// A quoted-string token starts with its quote, so it can never match a keyword and falls
		// to the unsupported error.
		String first = c.next().toUpperCase();
		if (first.equals(SELECT)) {
			c.kind = SELECT;
			if (!c.accept("*")) {
				c.columns = new Vector();
				do {
					c.columns.add(c.name());
				} while (c.accept(","));
			}
			c.expect("FROM");
			c.target = c.name();
			c.where();
		} else if (first.equals(INSERT)) {
			c.kind = INSERT;
			c.expect("INTO");
			c.target = c.name();
			c.expect("(");
			do {
				c.names.add(c.name());
			} while (c.accept(","));
			c.expect(")");
			c.expect("VALUES");
			c.expect("(");
			do {
				c.values.add(c.value());
			} while (c.accept(","));
			c.expect(")");
			// "INSERT INTO t (a, b) VALUES (1)" fails here, with 2 names against 1 value.
			if (c.names.size() != c.values.size())
				throw new DriverException("INSERT names " + c.names.size() + " columns but gives " + c.values.size() + " values.");
		} else if (first.equals(UPDATE)) {
			c.kind = UPDATE;
			c.target = c.name();
			c.expect("SET");
			c.pairs(c.names, c.values);
			c.where();
		} else if (first.equals(DELETE)) {
			c.kind = DELETE;
			c.expect("FROM");
			c.target = c.name();
			c.where();
		} else if (first.equals(EXECUTE) || first.equals("EXEC")) {
			c.kind = EXECUTE;
			c.target = c.name();
			// Both "EXEC p" and "EXEC p;" are allowed without any pairs.
			if (c.pos < c.tokens.size() && !c.tokens.get(c.pos).equals(";"))
				c.pairs(c.names, c.values);
		} else {
			throw new DriverException("Unsupported statement: " + first);
		}
		// After one optional ';', any token left over is a syntax error.
		c.accept(";");
		if (c.pos < c.tokens.size())
			throw new DriverException("Syntax error near '" + c.tokens.get(c.pos) + "'.");
		return c;
	}

	/**
	 * The pairs as an item, each '?' replaced by its parameter; params holds the values set by
	 * index, null where none was set.
	 */
	EventData bind(Vector pairNames, Vector pairValues, Vector params) throws SQLException {
		EventData item = new EventData();
		for (int i = 0; i < pairNames.size(); i++) {
			Object v = pairValues.get(i);
			if (v instanceof Integer) {
				int index = ((Integer) v).intValue();
				// A missing index or a null entry fails. The message counts from 1, so index 0 is
				// reported as parameter 1.
				v = index < params.size() ? params.get(index) : null;
				if (v == null)
					throw new DriverException("No value was given for parameter " + (index + 1) + ".");
			}
			// Every value, number or string, goes into the item as text.
			item.put((String) pairNames.get(i), v.toString());
		}
		return item;
	}

	private void where() throws SQLException {
		// Conditions are only col = value joined by AND.
		if (accept("WHERE")) {
			do {
				whereNames.add(name());
				expect("=");
				whereValues.add(value());
			} while (accept("AND"));
		}
	}

	private void pairs(Vector n, Vector v) throws SQLException {
		do {
			n.add(name());
			expect("=");
			v.add(value());
		} while (accept(","));
	}

	private Object value() throws SQLException {
		String t = next();
		// An Integer marks a parameter, which sets it apart from a literal; strings come back as
		// String.
		if (t.equals("?"))
			return Integer.valueOf(paramCount++);
		// The opening quote is dropped. The text 'O''Brien' was tokenized as "'O'Brien" and gives
		// O'Brien.
		if (t.charAt(0) == '\'')
			return t.substring(1);
		if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')
			return t;
		throw new DriverException("Syntax error near '" + t + "': a value was expected.");
	}

	private String name() throws SQLException {
		String t = next();
		char c = t.charAt(0);
		// This applies to bracketed and double-quoted names as well, since their quotes are gone
		// by now.
		if (!Character.isLetter(c) && c != '_' && c != '@')
			throw new DriverException("Syntax error near '" + t + "': a name was expected.");
		return t;
	}

	private String next() throws SQLException {
		if (pos >= tokens.size())
			throw new DriverException("Syntax error: the statement ends too soon.");
		return (String) tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && ((String) tokens.get(pos)).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws SQLException {
		if (!accept(word))
			throw new DriverException("Syntax error: " + word + " was expected" + (pos < tokens.size() ? " near '" + tokens.get(pos) + "'." : "."));
	}

	private void tokenize(String sql) throws SQLException {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				// '' inside a string stands for one quote
				StringBuffer s = new StringBuffer("'");
				i++;
				while (true) {
					if (i >= n)
						throw new DriverException("Syntax error: a string is not closed.");
					if (sql.charAt(i) == '\'') {
						if (i + 1 < n && sql.charAt(i + 1) == '\'') {
							s.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					s.append(sql.charAt(i++));
				}
				tokens.add(s.toString());
			} else if (c == '[' || c == '"') {
				// a quoted name
				int close = sql.indexOf(c == '[' ? ']' : '"', i + 1);
				// Covers both a missing close, where indexOf gives -1, and an empty "[]".
				if (close <= i + 1)
					throw new DriverException("Syntax error: a quoted name is empty or not closed.");
				tokens.add(sql.substring(i + 1, close));
				i = close + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '.'
					|| (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
				int start = i++;
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_@.".indexOf(sql.charAt(i)) >= 0))
					i++;
				tokens.add(sql.substring(start, i));
			} else {
				// Any other character becomes a token of its own: ( ) , = * ; ?.
				tokens.add(String.valueOf(c));
				i++;
			}
		}
		// Text that holds only whitespace fails here.
		if (tokens.isEmpty())
			throw new DriverException("The statement is empty.");
	}
}
