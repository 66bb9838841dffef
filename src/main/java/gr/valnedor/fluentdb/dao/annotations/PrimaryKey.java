package gr.valnedor.fluentdb.dao.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>PrimaryKey</code> annotation indicates that a field is to be
 * represented as a Column (Primary Key) in a DB Table.
 *
 * @see Column
 * @see Table
 */
@Documented
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {

    /**
     * To specify whether the column values will be sorted in an ascending order
     * (1, 2, 3, 4, 5, ...) or descending (5, 4, 3, 2, 1, ...). Default is
     * ascending.
     */
    boolean isAsc() default true;

    /**
     * To specify whether the column values are auto-incremented. Primary Keys of
     * <b>long</b> type can be automatically assigned with unique numbers when newly
     * created rows are inserted into the database.
     */
    boolean isAutoIncremented() default false;

}
