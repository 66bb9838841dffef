/*
 * Maps one row of the Tags table to a key and a value that may be null; the row's other fields
 * come from BaseSyncModel.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

/**
 * A key and value tag of the device. Removing a tag marks the row deleted until the server has
 * it.
 */
@Table(name = Tag.TABLE_NAME)
public class Tag extends BaseSyncModel {

    public static final String TABLE_NAME = "Tags";

    public static final String COLUMN_KEY = "Key";
    public static final String COLUMN_VALUE = "Value";

    /**
     * Unique and not null: each key has at most one row, so the table refuses a second insert of
     * the same key, while the value of that row can change.
     */
    @Column(name = COLUMN_KEY, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mKey;

    /**
     * A tag's value may be null.
     */
    @Column(name = COLUMN_VALUE, allowNull = true, type = SqlType.TEXT)
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

}
