/*
 * Lookup table of log category names, each unique through the isUnique flag, that SdkLog rows
 * reference through their LogTypeId foreign key.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = SdkLogType.TABLE_NAME)
public class SdkLogType extends BaseModel{

    public static final String TABLE_NAME = "SdkLogType";
    public static final String COLUMN_NAME = "Name";

    /**
     * Long values of the same type as SdkLog's LogTypeId column, one each for core SDK, network
     * and location logs.
     */
    public static final long TYPE_CORE_SDK_LOGS = 1L;
    public static final long TYPE_NETWORK_LOGS = 2L;
    public static final long TYPE_LOCATION_LOGS = 3L;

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
