package gr.valnedor.fluentdb.dao.annotations;

import gr.valnedor.fluentdb.SqlType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>Column</code> annotation indicates that a field is to be
 * represented as a Column in a DB Table.
 *
 * @see Table
 */
@Documented
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * The Name of the column.
     */
    String name();

    /**
     * The Type of the column.
     */
    SqlType type();

    /**
     * If <code>allowNull</code> set to true, then the column data value is
     * allowed to be NULL. Otherwise, trying to insert (or update) a row with a
     * NULL value will result to an exception.
     */
    boolean allowNull() default false;

    /**
     * If <code>isUnique</code> set to true, then the column data value is
     * unique. Otherwise, trying to insert (or update) a row with a value that
     * is already found in another row of this column, will result to an
     * exception.
     */
    boolean isUnique() default false;

}
