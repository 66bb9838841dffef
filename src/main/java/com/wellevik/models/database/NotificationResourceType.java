/*
 * Names each kind of notification resource in a row of its own table, so NotificationResource rows
 * can point to a kind by ID.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = NotificationResourceType.TABLE_NAME)
public class NotificationResourceType extends BaseModel {

    public static final String TABLE_NAME = "NotificationResourceType";

    public static final String COLUMN_NAME = "Name";

    /**
     * Fixed IDs, 1 for icons and 2 for sounds. They match stored rows only if those rows hold
     * these IDs, because the ID column is auto-incremented.
     */
    public static final long TYPE_ICON = 1;
    public static final long TYPE_SOUND = 2;

    /**
     * Unique, so each kind name appears once.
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
