/*
 * Records one notification as a row in PushNotifications: its text, when the record was made and
 * whether it has been opened. The content-taking constructor is the only shown path that fills
 * content and timestamp, since both of their setters are private. After construction only the
 * opened flag changes, through setOpened.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Table(name = PushNotification.TABLE_NAME)
public class PushNotification extends BaseModel {

    public static final String TABLE_NAME = "PushNotifications";

    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";
    public static final String COLUMN_CONTENT = "Content";
    public static final String COLUMN_IS_OPENED = "IsOpened";

    @Column(name = COLUMN_CREATED_DATETIME, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    @Column(name = COLUMN_CONTENT, type = SqlType.TEXT)
    private String mContent;

    @Column(name = COLUMN_IS_OPENED, type = SqlType.BOOLEAN)
    private boolean mIsOpened;

    //<editor-fold desc="Field accessors">

    public PushNotification() {
    }

    public PushNotification(String content) {
        this.mContent = content;
        this.mIsOpened = false;
        // The Calendar is built in UTC, but a Date holds an absolute instant, so the zone does not
        // alter the stored value; it is simply the current time.
        setCreatedDatetime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
    }

    public String getContent() {
        return mContent;
    }

    private void setContent(String mContent) {
        this.mContent = mContent;
    }

    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }

    private void setCreatedDatetime(Date createdDatetime) {
        this.mCreatedDatetime = createdDatetime;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setOpened(boolean opened) {
        this.mIsOpened = opened;
    }
    //</editor-fold>

}
