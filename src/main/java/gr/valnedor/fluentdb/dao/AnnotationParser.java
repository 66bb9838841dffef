package gr.valnedor.fluentdb.dao;

import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.Utils;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AnnotationParser {
	private static final String TAG = AnnotationParser.class.getSimpleName();
	

	private AnnotationParser() {
		// Static class.
	}

	public static Table getTableInfo(Class<?> clazz) {
		Table result = null;
		try {
			if (clazz.isAnnotationPresent(Table.class)) {
				result = clazz.getAnnotation(Table.class);
			}
		} catch (SecurityException ex) {
			Logger.log(TAG, "Could not fetch Table Annotation info.", ex);
		}
		return result;
	}

	public static List<FieldMetadata> getColumnInfo(Class<?> clazz) {
		List<FieldMetadata> result = new ArrayList<FieldMetadata>();
		// On SecurityException the metadata gathered so far is returned, possibly an empty list.
		try {
			// This list must be mutable, since superclass fields are appended to it below.
			List<Field> fields = Utils.arrayToList(clazz.getDeclaredFields());

			// Walk up the superclasses to find fields deriving from the inherited MasterTables.
			// This enables similar DB tables to share same fields, yet stored in different tables.
			Class<?> superClass = clazz.getSuperclass();
			// The first superclass without @MasterTable ends the walk, so any @MasterTable above
			// it is never reached.
			while (superClass != null &&
					superClass.isAnnotationPresent(MasterTable.class)) {
				// Inherited MasterTable, add its fields to list.
				fields.addAll( Utils.arrayToList(superClass.getDeclaredFields()) );

				superClass = superClass.getSuperclass();
			}

			for (Field field : fields) {
				if (field.isAnnotationPresent(Column.class)) {
					Column column = field.getAnnotation(Column.class);

					// Fetch Primary Key info, if @PrimaryKey annotation exists, or leave null.
					PrimaryKey primaryKey = (field.isAnnotationPresent(PrimaryKey.class)) ?
							field.getAnnotation(PrimaryKey.class) : null;

					// Fetch Foreign Key info, if @ForeignKey annotation exists, or leave null.
					ForeignKey foreignKey = (field.isAnnotationPresent(ForeignKey.class)) ?
							field.getAnnotation(ForeignKey.class) : null;

					FieldMetadata fieldMetadata =
							new FieldMetadata(field, column, primaryKey, foreignKey);
					result.add(fieldMetadata);
				}
			}
		} catch (SecurityException ex) {
			Logger.log(TAG, "Could not fetch Column Annotation info.", ex);
		}
		return result;
	}
}
