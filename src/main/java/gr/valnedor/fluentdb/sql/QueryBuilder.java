/*
 * Accumulates the parts of a SELECT statement and renders them in a fixed clause order: SELECT,
 * optional DISTINCT, projections, FROM, joins, WHERE, ORDER BY, then LIMIT and OFFSET. The list
 * methods add to their lists across calls and drop null elements, while where and limit replace
 * earlier values. Projections, sources, joins, criteria and orders each supply their own text
 * through toString, and this class only joins them with keywords and separators. A QueryBuilder
 * can be nested as a sub-query through From.subQuery or InsertBuilder.subQuery.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.Utils;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryBuilder {
    /**
     * Marks that no LIMIT clause should be emitted; mLimit starts at this value.
     */
    private static final int NO_LIMIT = -1;

    private List<Projection> mSelect;
    private List<From> mFrom;
    private List<Join> mJoin;
    private Criterion mWhere;
    private List<Order> mOrderBy;
    private boolean mIsDistinct;
    private int mLimit;
    private int mOffset;

    public QueryBuilder() {
        mSelect = new ArrayList<>();
        mFrom = new ArrayList<>();
        mJoin = new ArrayList<>();
        mWhere = null;
        mOrderBy = new ArrayList<Order>();
        mIsDistinct = false;
        mLimit = NO_LIMIT;
        mOffset = 0;
    }

    public QueryBuilder isDistinct() {
        mIsDistinct = true;

        return this;
    }

    /**
     * Null elements leave null slots in the array, and the Projection overload strips them before
     * adding. Example: select("a", null, "b") adds two column projections.
     */
    public QueryBuilder select(String... columns) {
        if (columns == null) {
            throw new NullPointerException("Argument [columns] cannot be NULL.");
        }

        Projection[] projections = new Projection[columns.length];
        for (int columnIndex = 0; columnIndex < columns.length; columnIndex++) {
            String column = columns[columnIndex];

            if (column != null) {
                projections[columnIndex] = Projection.column(column);
            }
        }

        return select(projections);
    }

    /**
     * Projections add to those from earlier select calls instead of replacing them. An argument
     * that Utils.isArrayEmpty reports as empty is rejected with a NullPointerException.
     */
    public QueryBuilder select(Projection... projections) {
        if (Utils.isArrayEmpty(projections)) {
            throw new NullPointerException("Argument [projections] cannot be NULL, empty or consist of NULL objects only.");
        }

        List<Projection> projectionList = Utils.arrayToList(projections);
        // Removes every null element, not only the first, since removeAll drops all elements found
        // in the given singleton.
        projectionList.removeAll(Collections.<Projection>singleton(null));

        mSelect.addAll(projectionList);

        return this;
    }

    public QueryBuilder from(String... tables) {
        if (tables == null) {
            throw new NullPointerException("Argument [tables] cannot be NULL.");
        }

        From[] fromArray = new From[tables.length];
        for (int tableIndex = 0; tableIndex < tables.length; tableIndex++) {
            String table = tables[tableIndex];

            if (table != null) {
                fromArray[tableIndex] = From.table(table);
            }
        }

        return from(fromArray);
    }

    public QueryBuilder from(From... fromList) {
        if (Utils.isArrayEmpty(fromList)) {
            throw new NullPointerException("Argument [fromList] cannot be NULL, empty or consist of NULL objects only.");
        }

        List<From> froms = Utils.arrayToList(fromList);
        froms.removeAll(Collections.<From>singleton(null));

        mFrom.addAll(froms);

        return this;
    }

    /**
     * Joins are kept in call order and rendered in that order.
     */
    public QueryBuilder join(Join... joinList) {
        if (Utils.isArrayEmpty(joinList)) {
            throw new NullPointerException("Argument [joinList] cannot be NULL, empty or consist of NULL objects only.");
        }

        List<Join> joins = Utils.arrayToList(joinList);
        joins.removeAll(Collections.<Join>singleton(null));

        mJoin.addAll(joins);

        return this;
    }

    /**
     * Replaces any earlier criterion; null removes the WHERE clause.
     */
    public QueryBuilder where(Criterion criterion) {
        mWhere = criterion;

        return this;
    }

    public QueryBuilder orderBy(Order... orderList) {
        if (Utils.isArrayEmpty(orderList)) {
            throw new NullPointerException("Argument [orderList] cannot be NULL, empty or consist of NULL objects only.");
        }

        List<Order> orders = Utils.arrayToList(orderList);
        orders.removeAll(Collections.<Order>singleton(null));

        mOrderBy.addAll(orders);

        return this;
    }

    public QueryBuilder limit(int limit) {
        return limit(limit, 0);
    }

    /**
     * A limit of -1 equals NO_LIMIT and suppresses the whole LIMIT clause, offset included, while
     * an offset of 0 renders no OFFSET. Example: limit(10, 20) gives LIMIT 10 OFFSET 20, and
     * limit(10) gives LIMIT 10.
     */
    public QueryBuilder limit(int limit, int offset) {
        mLimit = limit;
        mOffset = offset;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT").append(" ");

        if (mIsDistinct) {
            queryBuilder.append("DISTINCT").append(" ");
        }

        // With no select call, the query selects every column with *.
        if (mSelect.isEmpty()) {
            queryBuilder.append("*");
        } else {
            String delimiter = "";

            for (Projection projection : mSelect) {
                queryBuilder.append(delimiter);
                queryBuilder.append(projection.toString());

                delimiter = ",";
            }
        }

        queryBuilder.append(" ");

        queryBuilder.append("FROM").append(" ");

        String delimiter = "";
        // Sources are comma-separated, so from("a", "b") renders FROM a,b with each name escaped.
        for (From from : mFrom) {
            queryBuilder.append(delimiter);
            queryBuilder.append(from.toString());

            delimiter = ",";
        }

        // Joins follow the sources, separated by single spaces rather than commas.
        if (!mJoin.isEmpty()) {
            for (Join join : mJoin) {
                queryBuilder.append(" ");
                queryBuilder.append(join.toString());
            }
        }

        if (mWhere != null) {
            queryBuilder.append(" ");

            queryBuilder.append("WHERE").append(" ");
            queryBuilder.append(mWhere.toString());
        }

        if (!mOrderBy.isEmpty()) {
            queryBuilder.append(" ");

            queryBuilder.append("ORDER BY").append(" ");

            // Reset so that the first ORDER BY term gets no leading comma.
            delimiter = "";
            for (Order order : mOrderBy) {
                queryBuilder.append(delimiter);
                queryBuilder.append(order.toString());

                delimiter = ",";
            }
        }

        if (mLimit != NO_LIMIT) {
            queryBuilder.append(" ");

            queryBuilder.append("LIMIT").append(" ");
            queryBuilder.append(mLimit);

            if (mOffset != 0) {
                queryBuilder.append(" ");

                queryBuilder.append("OFFSET").append(" ");
                queryBuilder.append(mOffset);
            }
        }

        return queryBuilder.toString();
    }
}
