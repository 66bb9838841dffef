/*
 * Stores one SDK log entry in SdkLogs: a message, a log type id tied by foreign key to the
 * SdkLogType table, and a creation time. Both constructors end in the two-argument one, so each
 * new instance is stamped with the current time when it is built. The timestamp setter is private,
 * and nothing shown changes the time afterwards.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Table(name = SdkLog.TABLE_NAME)
public class SdkLog extends BaseModel {

    public static final String TABLE_NAME = "SdkLogs";

    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";
    public static final String COLUMN_LOG_TYPE_ID = "LogTypeId";
    public static final String COLUMN_LOG_MESSAGE = "LogMessage";

    @Column(name = COLUMN_CREATED_DATETIME, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    /**
     * The SdkLogType constants give 1, 2 and 3 for this column, while the no-arg constructor
     * leaves -1 here.
     */
    @Column(name = COLUMN_LOG_TYPE_ID, type = SqlType.LONG)
    @ForeignKey(foreignTableName = SdkLogType.TABLE_NAME, foreignColumnName = SdkLogType.COLUMN_ID)
    private long mLogTypeId;

    @Column(name = COLUMN_LOG_MESSAGE, type = SqlType.TEXT)
    private String mLogMessage;

    //<editor-fold desc="Fields accessors">

    public SdkLog() {
        // Delegates with -1 and a null message so the no-arg path still gets a timestamp; both
        // values stay until setLogTypeId and setLogMessage replace them.
        this(-1, null);
    }

    public SdkLog(long logTypeId, String logMessage) {
        this.mLogTypeId = logTypeId;
        this.mLogMessage = logMessage;
        // Same UTC Calendar pattern as PushNotification; the Date is the current instant, whatever
        // the zone.
        setCreatedDatetime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
    }

    public long getLogTypeId() {
        return mLogTypeId;
    }

    public void setLogTypeId(long mLogTypeId) {
        this.mLogTypeId = mLogTypeId;
    }

    public String getLogMessage() {
        return mLogMessage;
    }

    public void setLogMessage(String mLogMessage) {
        this.mLogMessage = mLogMessage;
    }

    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }

    private void setCreatedDatetime(Date mCreatedDatetime) {
        this.mCreatedDatetime = mCreatedDatetime;
    }
    //</editor-fold>
}
