package gr.valnedor.fluentdb.dao.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A <code>MasterTable</code> is a database table that has no other table that
 * references any of its Columns.
 *
 * @see Table
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MasterTable {
}
