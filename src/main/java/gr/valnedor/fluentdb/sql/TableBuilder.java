/*
 * Builds a CREATE TABLE statement from a class's @Table and @Column annotations as read by
 * AnnotationParser. The constructor reads the table name and column metadata once and fails early
 * when either is missing. toString then makes two passes over the columns: the first sorts out
 * primary and foreign keys, and the second writes each column definition. Table constraints follow
 * the column definitions, first a composite PRIMARY KEY when more than one column is a key, then
 * one FOREIGN KEY clause per foreign-key column.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.dao.AnnotationParser;
import gr.valnedor.fluentdb.dao.FieldMetadata;
import gr.valnedor.fluentdb.dao.annotations.Table;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {
    private String mTable;
    private List<FieldMetadata> mColumns;

    public TableBuilder(Class<?> table) {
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

        mColumns = AnnotationParser.getColumnInfo(table);
        if (mColumns.isEmpty()) {
            throw new IllegalStateException(
                    "Class [" + table.getSimpleName() + "] " +
                            "does not use any @Column Annotations.");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE").append(" ");
        sb.append(From.table(mTable).toString());
        sb.append(" ");
        sb.append("(");

        // Collected first so that the choice between an inline and a composite primary key is
        // known before any column is written.
        List<FieldMetadata> primaryKeys = new ArrayList<>();
        List<FieldMetadata> foreignKeys = new ArrayList<>();

        for (FieldMetadata metadata : mColumns) {
            if (metadata.isPrimaryKey()) {
                primaryKeys.add(metadata);
            }

            if (metadata.isForeignKey()) {
                foreignKeys.add(metadata);
            }
        }

        // A composite key is declared as a table constraint instead of per column
        boolean hasCompositePrimaryKeys = primaryKeys.size() > 1;

        String columnDelimiter = "";
        for (FieldMetadata metadata : mColumns) {
            sb.append(columnDelimiter);

            Projection projection = Projection.column(metadata.getColumnName());
            sb.append(projection.toString());

            sb.append(" ");

            sb.append(metadata.getColumnType().toString()).append(" ");

            // A lone key column is declared inline with its direction and an optional
            // AUTOINCREMENT, and gets no NULL or UNIQUE text. With composite keys, the key columns
            // take the else branch like any other column.
            if (metadata.isPrimaryKey() && !hasCompositePrimaryKeys) {
                sb.append("PRIMARY KEY").append(" ");

                if (metadata.isPrimaryKeyAsc()) {
                    sb.append("ASC");
                } else {
                    sb.append("DESC");
                }

                if (metadata.isPrimaryKeyAutoIncremented()) {
                    sb.append(" ").append("AUTOINCREMENT");
                }
            } else {
                if (metadata.isColumnNull()) {
                    sb.append("NULL");
                } else {
                    sb.append("NOT NULL");
                }

                if (metadata.isColumnUnique()) {
                    sb.append(" ").append("UNIQUE");
                }
            }

            columnDelimiter = ",";
        }

        // Example: key columns id and lang render as ,PRIMARY KEY (id,lang) after the last column
        // definition, with each name escaped.
        if (hasCompositePrimaryKeys) {
            sb.append(columnDelimiter);

            sb.append("PRIMARY KEY").append(" ");
            sb.append("(");

            String primaryKeysDelimiter = "";
            for (FieldMetadata primaryKey : primaryKeys) {
                sb.append(primaryKeysDelimiter);

                String primaryKeyColumnName = SqlUtils.escapeIdentifier(primaryKey.getColumnName());
                sb.append(primaryKeyColumnName);

                primaryKeysDelimiter = ",";
            }

            sb.append(")");

            // primaryKeysDelimiter is a comma at this point because at least two keys were
            // written, so the foreign-key clauses still start with a comma.
            columnDelimiter = primaryKeysDelimiter;
        }

        // Each foreign key becomes its own FOREIGN KEY(col) REFERENCES table(column) constraint,
        // with the referenced table rendered through From. columnDelimiter is already a comma
        // here, since the constructor guarantees at least one column.
        for (FieldMetadata foreignKey : foreignKeys) {
            sb.append(columnDelimiter);

            sb.append("FOREIGN KEY").append("(");

            String columnName = SqlUtils.escapeIdentifier(foreignKey.getColumnName());
            sb.append(columnName);
            sb.append(")").append(" ");

            sb.append("REFERENCES").append(" ");
            String foreignTableName = From.table(foreignKey.getForeignTableName()).toString();
            sb.append(foreignTableName);
            sb.append("(");

            String columnReferenceName =
                    SqlUtils.escapeIdentifier(foreignKey.getForeignColumnName());
            sb.append(columnReferenceName);
            sb.append(")");
        }

        sb.append(")");

        return sb.toString();
    }
}
