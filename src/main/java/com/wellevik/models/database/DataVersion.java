/*
 * Stores named version and ETag strings as rows of the DataVersion table, one row per property
 * name, with each value kept as text. The PROPERTY_ constants are the names used as keys.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = DataVersion.TABLE_NAME)
public class DataVersion extends BaseModel {

    public static final String TABLE_NAME = "DataVersion";

    /**
     * Key-value layout: the name column picks the property and the value column holds its text, so
     * new properties need new rows, not new columns.
     */
    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";

    public static final String PROPERTY_DEVICE_INFO_VERSION = "DeviceInfoVersion";
    public static final String PROPERTY_SUBSCRIBED_CHANNELS_VERSION = "SubscribedChannelsVersion";
    public static final String PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION = "PushNotificationReportsVersion";
    public static final String PROPERTY_POIS_ETAG = "PoisETag";
    public static final String PROPERTY_APPLICATION_CHANNELS_ETAG = "ApplicationChannelsETag";

    /**
     * Unique, so each property has at most one row, and updating it means changing that row's
     * value rather than adding a row.
     */
    @Column(name = COLUMN_PROPERTY_NAME, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mPropertyName;

    /**
     * Nullable, so a property can exist with no value yet. Versions stored here are text and must
     * be parsed by whoever reads them.
     */
    @Column(name = COLUMN_PROPERTY_VALUE, allowNull = true, type = SqlType.TEXT)
    private String mPropertyValue;

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyValue() {
        return mPropertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        mPropertyValue = propertyValue;
    }
}
