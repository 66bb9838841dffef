/*
 * Maps one row of the SubscribedChannels table; the row's other fields come from BaseSyncModel.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

/**
 * A channel the device subscribed to, by the name of an application channel. Unsubscribing marks
 * the row deleted until the server has it.
 */
@Table(name = SubscribedChannel.TABLE_NAME)
public class SubscribedChannel extends BaseSyncModel {

    public static final String TABLE_NAME = "SubscribedChannels";

    public static final String COLUMN_NAME = "Name";

    /**
     * Not null and unique, so the table holds at most one row per channel name, and a second
     * insert of the same name fails.
     */
    @Column(name = COLUMN_NAME, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

}
