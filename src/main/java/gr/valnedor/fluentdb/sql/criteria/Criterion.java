package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

/**
 * Criteria are responsible for piecing a query together in order for it to return the appropriate results set.
 */
public abstract class Criterion {

    /**
     * Returns a conjunction of the given criterions.
     * 
     * @param criteria
     *            The collection of criterions to wrap in a conjunction.
     * @return The new logical <b>AND</b> expression.
     */
    public static Criterion and(Criterion... criteria) {
        // Children are joined with " AND ", and only nested AND/OR children are parenthesised.
        // AndCriterion throws NullPointerException when Utils.isArrayEmpty reports the array
        // empty.
        return new AndCriterion(criteria);
    }

    /**
     * Returns a disjunction of the given criterions.
     * 
     * @param criteria
     *            The collection of criterions to wrap in a disjunction.
     * @return The new logical <b>OR</b> expression.
     */
    public static Criterion or(Criterion... criteria) {
        // Same as and(): children are joined with " OR ", and nested AND/OR children are
        // parenthesised to keep the caller's grouping.
        return new OrCriterion(criteria);
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, String right) {
        // left is always taken as a column name and right always as a literal value, never as
        // another column; use equalColumns to compare two columns.
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, int right) {
        // Same as the String overload; only the Projection.literal overload chosen for the value
        // type differs.
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, long right) {
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, float right) {
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, double right) {
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(String left, boolean right) {
        return equals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            name of the left column to compare.
     * @param right
     *            name of the right column to compare.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equalColumns(String left, String right) {
        // Both names become column projections, so neither side is turned into a literal.
        return equals(Projection.column(left), Projection.column(right));
    }

    /**
     * Constructs a simple equal comparison expression.
     * 
     * @param left
     *            projection on the left side of the expression.
     * @param right
     *            projection on the right side of the expression.
     * @return The new logical <b>EQUALS</b> expression.
     */
    public static Criterion equals(Projection left, Projection right) {
        // Both sides are required; EqualsCriterion throws NullPointerException if either is null.
        // Renders as "left = right".
        return new EqualsCriterion(left, right);
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, String right) {
        // Like equals(String, String): the left side is a column and the right side a literal.
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, int right) {
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, long right) {
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, float right) {
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, double right) {
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the column to compare.
     * @param right
     *            The literal value of the constraint.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(String left, boolean right) {
        return notEquals(Projection.column(left), Projection.literal(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            name of the left column to compare.
     * @param right
     *            name of the right column to compare.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEqualColumns(String left, String right) {
        // Both names become column projections, rendered as "left != right".
        return notEquals(Projection.column(left), Projection.column(right));
    }

    /**
     * Constructs an not equals comparison expression.
     * 
     * @param left
     *            projection on the left side of the expression.
     * @param right
     *            projection on the right side of the expression.
     * @return The new logical <b>NOT EQUALS</b> expression.
     */
    public static Criterion notEquals(Projection left, Projection right) {
        // The true flag sets reverse, so EqualsCriterion writes " != " instead of " = ".
        return new EqualsCriterion(true, left, right);
    }

    /**
     * Applies the greater than operator to the given parameters values.
     * 
     * @param a
     *            The first input value.
     * @param b
     *            The second input value.
     * @return Boolean indication whether A is greater than B.
     */
    public static Criterion greater(Projection a, Projection b) {
        // Operand order matters: a is written on the left, so greater(x, y) gives "x > y".
        return new GreaterCriterion(a, b);
    }

    /**
     * Applies the greater than or equal operator to the given parameters values.
     * 
     * @param a
     *            The first input value.
     * @param b
     *            The second input value.
     * @return Boolean indication whether A is greater or equal to B.
     */
    public static Criterion greaterOrEqual(Projection a, Projection b) {
        // The true flag makes the comparison inclusive, writing " >= " instead of " > ".
        return new GreaterCriterion(true, a, b);
    }

    /**
     * Applies the lesser than operator to the given parameters values.
     * 
     * @param a
     *            The first input value.
     * @param b
     *            The second input value.
     * @return Boolean indication whether A is lesser than B.
     */
    public static Criterion lesser(Projection a, Projection b) {
        // a is written on the left, so lesser(x, y) gives "x < y".
        return new LesserCriterion(a, b);
    }

    /**
     * Applies the lesser than or equal operator to the given parameters values.
     * 
     * @param a
     *            The first input value.
     * @param b
     *            The second input value.
     * @return Boolean indication whether A is lesser or equal to B.
     */
    public static Criterion lesserOrEqual(Projection a, Projection b) {
        // The true flag makes the comparison inclusive, writing " <= " instead of " < ".
        return new LesserCriterion(true, a, b);
    }

    /**
     * Applies a SQL pattern string comparison operator.
     * 
     * @param a
     *            projection to validate.
     * @param pattern
     *            The SQL pattern expression to match.
     * @return Boolean indication whether the value is a valid according to the given pattern.
     */
    public static Criterion like(Projection a, String pattern) {
        // Only a is null-checked. The pattern is handed to SqlUtils.escapeLiteral each time the
        // expression is built, while a is written through its own toString.
        return new LikeCriterion(a, pattern);
    }

    /**
     * Applies a negative SQL pattern string comparison operator.
     * 
     * @param a
     *            projection to validate.
     * @param pattern
     *            The SQL pattern expression to reverse match.
     * @return Boolean indication whether the value is a valid according to the given pattern.
     */
    public static Criterion notLike(Projection a, String pattern) {
        // The true flag sets reverse, switching LIKE to NOT LIKE.
        return new LikeCriterion(true, a, pattern);
    }

    /**
     * Applies the is null operator to the given parameter.
     * 
     * @param a
     *            Input projection to check for nullable value.
     * @return Boolean indication whether projection A resolves to NULL.
     */
    public static Criterion isNull(Projection a) {
        // Written as a postfix test after the projection, with no parentheses, e.g. "x ISNULL".
        return new IsNullCriterion(a);
    }

    /**
     * Applies the not null operator to the given parameter.
     * 
     * @param a
     *            Input projection to check for non nullable value.
     * @return Boolean indication whether projection A resolves to a non NULL value.
     */
    public static Criterion notNull(Projection a) {
        // The same class with reverse set; the suffix becomes NOT NULL.
        return new IsNullCriterion(true, a);
    }

    /**
     * Specifies an interval of numbers between two values.
     * 
     * @param a
     *            The value to check.
     * @param b
     *            The first bound of the search range of A value.
     * @param c
     *            The second bound of the search range of A value.
     * @return Boolean indication whether A value lies between B and C.
     */
    public static Criterion between(Projection a, Projection b, Projection c) {
        // The bounds are written in the given order as "a BETWEEN b AND c" and are never compared
        // or swapped, so b should be the lower bound.
        return new BetweenCriterion(a, b, c);
    }

    /**
     * Specifies invert interval of numbers between two values.
     * 
     * @param a
     *            The value to check.
     * @param b
     *            The first bound of the search range of A value.
     * @param c
     *            The second bound of the search range of A value.
     * @return Boolean indication whether A value lies outside B and C range.
     */
    public static Criterion notBetween(Projection a, Projection b, Projection c) {
        // The true flag sets reverse, writing NOT BETWEEN; the bounds keep their given order.
        return new BetweenCriterion(true, a, b, c);
    }

    /**
     * Tests whether value is contained within a given set of projections.
     * 
     * @param needle
     *            column to search within the projections.
     * @param haystack
     *            Used to search with needle value.
     * @return Boolean indication whether needle exists in haystack values.
     */
    public static Criterion in(String needle, Projection... haystack) {
        // needle is always a column name. The haystack items are written in order, comma-separated
        // inside "IN (...)".
        return InCriterion.projections(Projection.column(needle), haystack);
    }

    /**
     * Tests whether value is contained within a given set of projections.
     * 
     * @param needle
     *            Projection to search within the haystack.
     * @param haystack
     *            Used to search with needle value.
     * @return Boolean indication whether needle exists in haystack values.
     */
    public static Criterion in(Projection needle, Projection... haystack) {
        return InCriterion.projections(needle, haystack);
    }

    /**
     * Tests whether a column value is contained within a given set of projections.
     * 
     * @param needle
     *            column to search within the haystack.
     * @param haystack
     *            A collection of projections to search in.
     * @return Boolean indication whether needle exists in haystack values.
     */
    public static Criterion in(String needle, List<Projection> haystack) {
        // The list is stored without copying, so items added to it before the query is built
        // appear in the output.
        return InCriterion.projections(Projection.column(needle), haystack);
    }

    /**
     * Tests whether a value is contained within a given set of projections.
     * 
     * @param needle
     *            Projection to search within the haystack.
     * @param haystack
     *            A collection of projections to search in.
     * @return Boolean indication whether needle exists in haystack values.
     */
    public static Criterion in(Projection needle, List<Projection> haystack) {
        return InCriterion.projections(needle, haystack);
    }

    /**
     * Tests whether a value is contained within the row set of a sub query.
     * 
     * @param needle
     *            Column to evaluate that needle exists the haystack.
     * @param subQuery
     *            The set of values to search in.
     * @return Boolean indication whether needle exists in subset values.
     */
    public static Criterion in(String needle, QueryBuilder subQuery) {
        // The subquery is kept by reference and rendered with its toString inside "needle IN
        // (...)" when the query is built, not when this call runs.
        return InCriterion.subQuery(Projection.column(needle), subQuery);
    }

    /**
     * Tests whether a value is contained within the row set of a sub query.
     * 
     * @param needle
     *            Projection to evaluate that needle exists the haystack.
     * @param subQuery
     *            The set of values to search in.
     * @return Boolean indication whether needle exists in subset values.
     */
    public static Criterion in(Projection needle, QueryBuilder subQuery) {
        return InCriterion.subQuery(needle, subQuery);
    }

    /**
     * Tests whether the given column value is not contained within the given set of projections.
     * 
     * @param needle
     *            Column to search within the projections.
     * @param projections
     *            A collection of projections to search in.
     * @return Boolean indication whether needle does not exist in projections values.
     */
    public static Criterion notIn(String needle, Projection... projections) {
        // The leading true sets reverse, switching IN to NOT IN. The haystack is handled as in the
        // matching in() overload.
        return InCriterion.projections(true, Projection.column(needle), projections);
    }

    /**
     * Tests whether the given projection is not contained within the given collection of projections.
     * 
     * @param needle
     *            Projection to search within the projections.
     * @param projections
     *            A collection of projections to search in.
     * @return Boolean indication whether needle does not exist in projections values.
     */
    public static Criterion notIn(Projection needle, Projection... projections) {
        return InCriterion.projections(true, needle, projections);
    }

    /**
     * Tests whether the given column value is not contained within the given set of projections.
     * 
     * @param needle
     *            Column to search within the haystack.
     * @param haystack
     *            A collection of projections to search in.
     * @return Boolean indication whether needle does not exist in haystack values.
     */
    public static Criterion notIn(String needle, List<Projection> haystack) {
        return InCriterion.projections(true, Projection.column(needle), haystack);
    }

    /**
     * Tests whether the given projection is not contained within the given collection of projections.
     * 
     * @param needle
     *            Projection to search within the haystack.
     * @param haystack
     *            A collection of projections to search in.
     * @return Boolean indication whether needle does not exist in haystack values.
     */
    public static Criterion notIn(Projection needle, List<Projection> haystack) {
        return InCriterion.projections(true, needle, haystack);
    }

    /**
     * Tests whether a value is not contained within a sub query.
     * 
     * @param needle
     *            Column to evaluate that needle does not exist the haystack.
     * @param subQuery
     *            The set of values to search in.
     * @return Boolean indication whether needle does not exist in subset values.
     */
    public static Criterion notIn(String needle, QueryBuilder subQuery) {
        // The leading true writes "NOT IN (subquery)"; the subquery is still rendered only when
        // the query is built.
        return InCriterion.subQuery(true, Projection.column(needle), subQuery);
    }

    /**
     * Tests whether a value is not contained within a sub query.
     * 
     * @param needle
     *            Projection to evaluate that needle does not exist the haystack.
     * @param subQuery
     *            The set of values to search in.
     * @return Boolean indication whether needle does not exist in subset values.
     */
    public static Criterion notIn(Projection needle, QueryBuilder subQuery) {
        return InCriterion.subQuery(true, needle, subQuery);
    }

    /**
     * Evaluates the subquery result set and return true if it contains at least one row.
     * 
     * @param subQuery
     *            The query producing the value to evaluate.
     * @return Boolean indication whether the subquery result set has resolved to at least one row.
     */
    public static Criterion exists(QueryBuilder subQuery) {
        // No needle is involved; the result is "EXISTS (subquery)". A null subQuery throws
        // NullPointerException.
        return new ExistsCriterion(subQuery);
    }

    /**
     * Evaluates the subquery result set and return false if it contains at least one row.
     * 
     * @param subQuery
     *            The query producing the value to reverse evaluation.
     * @return Boolean indication whether the subquery result set has not resolved to at least one row.
     */
    public static Criterion notExists(QueryBuilder subQuery) {
        // The true flag sets reverse, writing NOT EXISTS in front of the parenthesised subquery.
        return new ExistsCriterion(true, subQuery);
    }


    /**
     * Used to apply this expression into a query string.
     * 
     * @return The SQL expression of this clause.
     */
    protected abstract String build();

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The SQL is rebuilt on every call and nothing is cached, so the text reflects the current
        // state of child criteria, lists and subqueries.
        return build();
    }
}
