/*
 * Maps one row of the ApplicationChannels table through the fluentdb annotations: a required,
 * unique name and an optional title, plus the ID inherited from BaseModel.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = ApplicationChannel.TABLE_NAME)
public class ApplicationChannel extends BaseModel {

    public static final String TABLE_NAME = "ApplicationChannels";

    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_TITLE = "Title";

    /**
     * The column is declared non-null and unique, so the name identifies one channel within the
     * table. The setter checks neither rule, so a null or repeated name is only met when the row
     * is written.
     */
    @Column(name = COLUMN_NAME, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mName;

    /**
     * Nullable, so a channel may be stored without a title.
     */
    @Column(name = COLUMN_TITLE, allowNull = true, type = SqlType.TEXT)
    private String mTitle;

    /**
     * Leaves both fields null, for code that creates the object first and sets the fields
     * afterwards.
     */
    public ApplicationChannel() {
    }

    public ApplicationChannel(String name, String title) {
        mName = name;
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
