/*
 * Gives every table model a long ID column, declared as an auto-incremented primary key, with
 * final accessors shared by all subclasses.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;

@MasterTable
abstract public class BaseModel {

    public static final String COLUMN_ID = "ID";

    /**
     * Starts at -1 until setId is called.
     */
    @Column(name = COLUMN_ID, allowNull = false, type = SqlType.INTEGER)
    @PrimaryKey(isAutoIncremented = true)
    private long mId = -1;

    /**
     * getId and setId are final, so no subclass can change how the ID is read or written.
     */
    final public long getId() {
        return mId;
    }

    final public void setId(long id) {
        mId = id;
    }

}
