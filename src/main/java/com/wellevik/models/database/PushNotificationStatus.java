/*
 * Lookup table of notification status names, each unique through the column's isUnique flag, that
 * report rows reference through their StatusId foreign key.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = PushNotificationStatus.TABLE_NAME)
public class PushNotificationStatus extends BaseModel {

    public static final String TABLE_NAME = "PushNotificationStatus";
    public static final String COLUMN_NAME = "Name";

    /**
     * Long values of the same type as a report's StatusId column: 1 for delivered and 2 for
     * opened.
     */
    public static final long TYPE_DELIVERED = 1L;
    public static final long TYPE_OPENED = 2L;

    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    //<editor-fold desc="Field accessors">

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
    //</editor-fold>


}
