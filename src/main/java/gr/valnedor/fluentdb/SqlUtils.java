/*
 * Builds pieces of SQL text by hand: quoted names, quoted text values and hexadecimal blob
 * literals, doubling any embedded quote so that it stays inside its own token.
 */
package gr.valnedor.fluentdb;

import java.util.Locale;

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

	/**
	 * Writes bytes as a blob literal: {1, -1} becomes X'01FF'.
	 */
	public static String escapeBlob(byte[] blob) {
		StringBuilder sb = new StringBuilder("X'");
		for (byte b : blob) {
			// The mask turns -1 into 255, so %02X prints FF rather than a sign-extended value;
			// Locale.US keeps the hex digits plain ASCII.
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.append("'").toString();
	}
}
