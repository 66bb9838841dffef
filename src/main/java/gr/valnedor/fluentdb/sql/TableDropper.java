/*
 * Renders DROP TABLE IF EXISTS for the table named in a class's @Table annotation, so dropping a
 * table that is absent does not fail.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.dao.AnnotationParser;
import gr.valnedor.fluentdb.dao.annotations.Table;

public class TableDropper {
    private String mTable;

    public TableDropper(Class<?> table) {
        if (table == null) {
            throw new NullPointerException("Argument [type] cannot be NULL or empty.");
        }

        Table annotation = AnnotationParser.getTableInfo(table);

        if (annotation == null) {
            throw new IllegalStateException(
                    "Class [" + table.getSimpleName() + "] " +
                            "does not use @Table Annotation.");
        }

        mTable = annotation.name();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE").append(" ");
        sb.append("IF EXISTS").append(" ");

        // Escaped directly, which gives the same text From.table renders for a name with no alias.
        String tableName = SqlUtils.escapeIdentifier(mTable);
        sb.append(tableName);

        return sb.toString();
    }
}
