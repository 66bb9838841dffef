/*
 * Wraps a reflected field together with its Column, PrimaryKey and ForeignKey annotations and
 * exposes their values. isPrimaryKey and isForeignKey only test whether the annotation is present,
 * and callers should check them first, because the other key getters read the annotation without a
 * null check. The column getters likewise need a non-null Column annotation.
 */
package gr.valnedor.fluentdb.dao;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;

import java.lang.reflect.Field;

/**
 * Meta data about a field.
 */
public class FieldMetadata {

    private Field mField;
    private Column mColumnAnnotation;
    private PrimaryKey mPrimaryKeyAnnotation;
    private ForeignKey mForeignKeyAnnotation;

    public FieldMetadata(
            Field field, Column columnAnnotation, PrimaryKey primaryKeyAnnoatation, ForeignKey foreignKeyAnnotation) {

        mField = field;
        mColumnAnnotation = columnAnnotation;
        mPrimaryKeyAnnotation = primaryKeyAnnoatation;
        mForeignKeyAnnotation = foreignKeyAnnotation;
    }

    public Field getField() {
        return mField;
    }

    public String getColumnName() {
        return mColumnAnnotation.name();
    }

    public SqlType getColumnType() {
        return mColumnAnnotation.type();
    }

    public boolean isPrimaryKey() {
        return mPrimaryKeyAnnotation != null;
    }

    /**
     * Throws NullPointerException when the field has no PrimaryKey annotation, and so does
     * isPrimaryKeyAutoIncremented.
     */
    public boolean isPrimaryKeyAsc() {
        return mPrimaryKeyAnnotation.isAsc();
    }

    public boolean isPrimaryKeyAutoIncremented() {
        return mPrimaryKeyAnnotation.isAutoIncremented();
    }

    public boolean isColumnUnique() {
        return mColumnAnnotation.isUnique();
    }

    public boolean isColumnNull() {
        return mColumnAnnotation.allowNull();
    }

    public boolean isForeignKey() {
        return mForeignKeyAnnotation != null;
    }

    /**
     * Throws NullPointerException when the field has no ForeignKey annotation, and so does
     * getForeignColumnName.
     */
    public String getForeignTableName() {
        return mForeignKeyAnnotation.foreignTableName();
    }

    public String getForeignColumnName() {
        return mForeignKeyAnnotation.foreignColumnName();
    }
}
