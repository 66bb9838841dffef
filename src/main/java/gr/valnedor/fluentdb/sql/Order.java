/*
 * Renders one ORDER BY term: a column rendered through Projection.column plus an optional ASC or
 * DESC keyword.
 */
package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.sql.projections.Projection;

public class Order {
    private static final String ASC = "ASC";
    private static final String DESC = "DESC";

    private String mColumn;
    /**
     * Stays null until asc() or desc() is called, and the later of the two wins. When null, no
     * keyword is rendered and the database's default direction applies.
     */
    private String mSorting;

    public static Order by(String column) {
        return new Order(column);
    }

    /**
     * Null or empty column names are rejected here.
     */
    private Order(String column) {
        if (TextUtils.isEmpty(column)) {
            throw new NullPointerException("Argument [column] cannot be NULL or empty.");
        }

        mColumn = column;
    }

    public Order asc() {
        mSorting = ASC;

        return this;
    }

    public Order desc() {
        mSorting = DESC;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Projection projection = Projection.column(mColumn);
        sb.append(projection.toString());

        if (mSorting != null) {
            sb.append(" ");
            sb.append(mSorting);
        }

        return sb.toString();
    }
}
