package gr.valnedor.fluentdb;

public class SqlUtils {

	private SqlUtils() {
		// Static class.
	}

	/**
	 * Quotes a table, column or alias name, so that any name, a keyword or one with spaces or
	 * quotes included, is read as a name: Tags becomes "Tags", a"b becomes "a""b".
	 */
	public static String escapeIdentifier(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Quotes a text value, so that it is read as a value and never as SQL: it's becomes 'it''s'.
	 * A null value becomes NULL.
	 */
	public static String escapeLiteral(String literal) {
		if (literal == null) {
			return "NULL";
		}
		return "'" + literal.replace("'", "''") + "'";
	}
}
