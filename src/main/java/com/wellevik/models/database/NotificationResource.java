/*
 * Maps an alias string to an int resource id in the NotificationResources table. A foreign key
 * ties each row to the NotificationResourceType row that names its kind.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = NotificationResource.TABLE_NAME)
public class NotificationResource extends BaseModel {

    public static final String TABLE_NAME = "NotificationResources";

    public static final String COLUMN_RESOURCE_TYPE_ID = "ResourceTypeId";
    public static final String COLUMN_RESOURCE_ALIAS = "ResourceAlias";
    public static final String COLUMN_RESOURCE_ID = "ResourceId";

    /**
     * Unique across all types, so one alias cannot name both an icon and a sound.
     */
    @Column(name = COLUMN_RESOURCE_ALIAS, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mResourceAlias;

    /**
     * An int, unlike the long row IDs, and not unique, so several aliases may point to the same
     * resource id.
     */
    @Column(name = COLUMN_RESOURCE_ID, allowNull = false, type = SqlType.INTEGER)
    private int mResourceId;

    /**
     * Holds the ID of a NotificationResourceType row and is a long to match BaseModel IDs. The
     * foreign key ties it to that table's ID column.
     */
    @Column(name = COLUMN_RESOURCE_TYPE_ID,
            allowNull = false,
            type = SqlType.INTEGER
    )
    @ForeignKey(foreignTableName = NotificationResourceType.TABLE_NAME, foreignColumnName = NotificationResourceType.COLUMN_ID)
    private long mResourceTypeId;

    public String getResourceAlias() {
        return mResourceAlias;
    }

    public void setResourceAlias(String resourceAlias) {
        mResourceAlias = resourceAlias;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public long getResourceTypeId() {
        return mResourceTypeId;
    }

    public void setResourceTypeId(long resourceTypeId) {
        mResourceTypeId = resourceTypeId;
    }

}
