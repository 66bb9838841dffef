package gr.valnedor.fluentdb.dao.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>Table</code> annotation indicates that a class forms a Table in a
 * DB.
 *
 * @see Column
 * @see PrimaryKey
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * The Name of the table.
     */
    String name();

}
