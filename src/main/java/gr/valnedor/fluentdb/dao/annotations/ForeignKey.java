package gr.valnedor.fluentdb.dao.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>ForeignKey</code> annotation indicates that a certain field acts as
 * a foreign key, meaning it references to a certain column from a different
 * database table.
 *
 * @see Table
 */
@Documented
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ForeignKey {

    /**
     * The Name of the (master) table containing the rows that the current field
     * references to.
     */
    String foreignTableName();

    /**
     * The Name of the column containing the rows that the current field
     * references to.
     */
    String foreignColumnName();

}
