/*
 * Builds one SELECT-list item as SQL text: static factories quote a column or a literal into an
 * expression, as optionally attaches an alias, and toString joins them as expr AS "alias".
 */
package gr.valnedor.fluentdb.sql.projections;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

/**
 * One expression of a query: a column, a literal value or COUNT(*), with an optional alias.
 */
public class Projection {
    private String mExpression;
    private String mAlias;

    /**
     * A column name, quoted as an identifier. A qualified name such as Table.Column is quoted part
     * by part: "Table"."Column".
     */
    public static Projection column(String column) {
        // Null or empty is refused with NullPointerException rather than being written as an empty
        // quoted name.
        if (TextUtils.isEmpty(column)) {
            throw new NullPointerException("Argument [column] cannot be NULL or empty.");
        }

        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        // Limit -1 keeps empty parts, so Orders.Id gives "Orders"."Id" and a trailing dot, as in
        // T., gives "T"."".
        for (String part : column.split("\\.", -1)) {
            sb.append(delimiter);
            sb.append(SqlUtils.escapeIdentifier(part));
            delimiter = ".";
        }

        return new Projection(sb.toString());
    }

    /**
     * A text value, quoted as a literal; null gives NULL.
     */
    public static Projection literal(String value) {
        return new Projection(SqlUtils.escapeLiteral(value));
    }

    public static Projection literal(int value) {
        return new Projection(String.valueOf(value));
    }

    public static Projection literal(long value) {
        return new Projection(String.valueOf(value));
    }

    public static Projection literal(float value) {
        return new Projection(String.valueOf(value));
    }

    public static Projection literal(double value) {
        // String.valueOf may give exponent form, such as 1.0E10 for 1e10, which SQLite also reads
        // as a number.
        return new Projection(String.valueOf(value));
    }

    /**
     * Booleans are stored as 1 and 0, so they are compared as such.
     */
    public static Projection literal(boolean value) {
        return new Projection(value ? "1" : "0");
    }

    /**
     * The number of rows.
     */
    public static Projection count() {
        return new Projection("COUNT(*)");
    }

    private Projection(String expression) {
        mExpression = expression;
    }

    /**
     * Names the expression's column in the result, so a cursor finds it by that name.
     */
    public Projection as(String alias) {
        // Mutates and returns this same object, so a later call replaces the alias for every
        // reference to it.
        mAlias = alias;

        return this;
    }

    @Override
    public String toString() {
        // A null alias and an empty alias both mean none, so the bare expression is written.
        if (TextUtils.isEmpty(mAlias)) {
            return mExpression;
        }

        return mExpression + " AS " + SqlUtils.escapeIdentifier(mAlias);
    }
}
