/*
 * Holds one report row tying a sending key to a status, with the status column declared as a
 * foreign key to the id column of the PushNotificationStatus table. The change id is set by
 * neither constructor and stays null until setChangeId is called.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = PushNotificationReport.TABLE_NAME)
public class PushNotificationReport extends BaseModel {

    public static final String TABLE_NAME = "PushNotificationReports";

    public static final String COLUMN_CHANGE_ID = "ChangeId";
    public static final String COLUMN_SENDING_KEY = "SendingKey";
    public static final String COLUMN_STATUS_ID = "StatusId";

    @Column(name = COLUMN_CHANGE_ID, type = SqlType.TEXT)
    private String mChangeId;

    @Column(name = COLUMN_SENDING_KEY, type = SqlType.TEXT)
    private String mSendingKey;

    /**
     * Primitive long, so a report built with the no-arg constructor holds 0 here, which matches
     * neither TYPE_DELIVERED nor TYPE_OPENED.
     */
    @Column(name = COLUMN_STATUS_ID, type = SqlType.LONG)
    @ForeignKey(foreignTableName = PushNotificationStatus.TABLE_NAME, foreignColumnName = PushNotificationStatus.COLUMN_ID)
    private long mStatusId;

    //<editor-fold desc="Field accessors">

    public PushNotificationReport() {
    }

    /**
     * Example: passing PushNotificationStatus.TYPE_OPENED as statusId stores 2 in the StatusId
     * column.
     */
    public PushNotificationReport(String sendingKey, long statusId) {
        this.mSendingKey = sendingKey;
        this.mStatusId = statusId;
    }

    public String getSendingKey() {
        return mSendingKey;
    }

    public void setSendingKey(String mSendingKey) {
        this.mSendingKey = mSendingKey;
    }

    public long getStatusId() {
        return mStatusId;
    }

    public void setStatusId(long status) {
        this.mStatusId = status;
    }

    public String getChangeId() {
        return mChangeId;
    }

    public void setChangeId(String changeId) {
        this.mChangeId = changeId;
    }
    //</editor-fold>
}
