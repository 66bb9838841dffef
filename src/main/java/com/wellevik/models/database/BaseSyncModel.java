/*
 * Adds two non-null boolean columns, IsSynced and IsDeleted, to the BaseModel ID, for table models
 * that track whether a row has been synced and whether it is marked deleted. Both flags start
 * false.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;

@MasterTable
abstract public class BaseSyncModel extends BaseModel {

    public static final String COLUMN_IS_SYNCED = "IsSynced";
    public static final String COLUMN_IS_DELETED = "IsDeleted";

    @Column(name = COLUMN_IS_SYNCED, allowNull = false, type = SqlType.BOOLEAN)
    private boolean mIsSynced = false;

    /**
     * Only a stored flag: setting it marks the row, and the row stays in the table until something
     * else removes it.
     */
    @Column(name = COLUMN_IS_DELETED, allowNull = false, type = SqlType.BOOLEAN)
    private boolean mIsDeleted = false;

    public boolean isSynced() {
        return mIsSynced;
    }

    /**
     * Both setters change only the in-memory field; nothing here writes the row to the database.
     */
    public void setSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

}
