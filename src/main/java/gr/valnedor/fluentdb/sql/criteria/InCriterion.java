/*
 * Renders a membership test "needle IN (...)" or "needle NOT IN (...)", where the list is either a
 * comma-joined set of projections or a subquery's SQL. Instances come only from the static
 * factories, which pick a private constructor and tag the instance with a Type. That tag tells
 * build which of mHaystack or mSubQuery was filled; the other stays null. Every path requires a
 * non-null needle.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.Utils;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

class InCriterion extends Criterion {

    /**
     * Records which constructor filled the instance, and so which source build reads.
     */
    private enum Type {
        PROJECTIONS,
        SUB_QUERY;
    }

    private Type mType;

    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    /** Value to search within a subset. */
    private Projection mNeedle;

    /** Used to search the needle value. */
    private List<Projection> mHaystack;

    /** Used to search the needle value. */
    private QueryBuilder mSubQuery;

    public static InCriterion projections(Projection needle, Projection... haystack) {
        return projections(false, needle, haystack);
    }

    public static InCriterion projections(Projection needle, List<Projection> haystack) {
        return projections(false, needle, haystack);
    }

    public static InCriterion projections(boolean reverse, Projection needle, Projection... haystack) {
        return new InCriterion(Type.PROJECTIONS, reverse, needle, haystack);
    }

    public static InCriterion projections(boolean reverse, Projection needle, List<Projection> haystack) {
        return new InCriterion(Type.PROJECTIONS, reverse, needle, haystack);
    }

    public static InCriterion subQuery(Projection needle, QueryBuilder subQuery) {
        return subQuery(false, needle, subQuery);
    }

    public static InCriterion subQuery(boolean reverse, Projection needle, QueryBuilder subQuery) {
        return new InCriterion(Type.SUB_QUERY, reverse, needle, subQuery);
    }

    /**
     * A varargs haystack is turned into a list by Utils.arrayToList and then goes through the same
     * checks as list input.
     */
    private InCriterion(Type type, boolean reverse, Projection needle, Projection... haystack) {
        this(type, reverse, needle, Utils.arrayToList(haystack));
    }

    private InCriterion(Type type, boolean reverse, Projection needle, List<Projection> haystack) {
        if (needle == null) {
            throw new NullPointerException("Argument [needle] cannot be NULL.");
        }
        // The null check must come first because haystack.toArray() would fail on null. The rest
        // is left to Utils.isArrayEmpty, and every rejection is raised as NullPointerException.
        if (haystack == null || Utils.isArrayEmpty(haystack.toArray())) {
            throw new NullPointerException(
                    "Argument [projections] cannot be NULL, empty or consist of NULL objects only.");
        }
        mType = type;
        mReverse = reverse;
        mNeedle = needle;
        // A list passed to the List overloads is kept by reference, so adding to it after
        // construction changes what build emits.
        mHaystack = haystack;
    }

    private InCriterion(Type type, boolean reverse, Projection needle, QueryBuilder subQuery) {
        if (needle == null) {
            throw new NullPointerException("Argument [needle] cannot be NULL.");
        }
        if (subQuery == null) {
            throw new NullPointerException("Argument [subQuery] cannot be NULL.");
        }
        mType = type;
        mReverse = reverse;
        mNeedle = needle;
        mSubQuery = subQuery;
    }

    /**
     * @see gr.valnedor.fluentdb.sql.criteria.Criterion#build()
     */
    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mNeedle.toString());
        builder.append(" ");
        builder.append(mReverse ? "NOT IN" : "IN");
        builder.append(" (");
        switch (mType) {
            case PROJECTIONS:
                String separator = "";
                for (Projection projection : mHaystack) {
                    builder.append(separator);
                    builder.append(projection.toString());
                    // The separator starts empty and becomes a bare comma after the first item, so
                    // three items render as "a,b,c" with no spaces.
                    separator = ",";
                }
                break;
            case SUB_QUERY:
                // The subquery SQL is read at build time, inside the parenthesis opened above.
                builder.append(mSubQuery.toString());
                break;
            default:
                break;
        }
        builder.append(")");
        return builder.toString();
    }
}
