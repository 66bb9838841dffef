/*
 * Stores device settings as name and value rows in the DeviceInfo table, each row with its own
 * synced flag. Changing a value through setPropertyValue clears that flag, so a locally changed
 * row reads as unsynced until setSynced(true) is called. Setting the name leaves the flag alone.
 * The PROPERTY_ constants are the names used as keys.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = DeviceInfo.TABLE_NAME)
public class DeviceInfo extends BaseModel {

    public static final String TABLE_NAME = "DeviceInfo";

    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";
    /**
     * The column name is spelled IsSynched, unlike BaseSyncModel's IsSynced, so queries on this
     * table must use this constant.
     */
    public static final String COLUMN_IS_SYNCED = "IsSynched";

    /**
     * Names for the PropertyName column; every value, including flags and dates, is stored as text
     * in PropertyValue.
     */
    public static final String PROPERTY_ALIAS = "Alias";
    public static final String PROPERTY_DEVICE_KEY = "DeviceKey";
    public static final String PROPERTY_LIMITED_API_KEY = "LimitedApiKey";
    public static final String PROPERTY_APPLICATION_KEY = "ApplicationKey";
    public static final String PROPERTY_APP_VERSION = "AppVersion";
    public static final String PROPERTY_IDENTIFIER = "Identifier";
    public static final String PROPERTY_GCM_TOKEN = "GcmToken";
    public static final String PROPERTY_IS_GCM_TOKEN_VALID = "IsGcmTokenValid";
    public static final String PROPERTY_DEVICE_DETAILS_UPDATED = "DeviceDetailsUpdated";
    public static final String PROPERTY_DEVICE_KEY_UPDATED = "DeviceKeyUpdated";
    public static final String PROPERTY_SDK_MANUAL_INITIALIZATION_DATE = "SdkManualInitializationDate";
    public static final String PROPERTY_BASE_API_URL = "BaseApiUrl";
    public static final String PROPERTY_PROJECT_ID = "ProjectId";
    public static final String PROPERTY_FCM_API_KEY = "FcmApiKey";
    public static final String PROPERTY_FCM_APPLICATION_ID = "FcmApplicationId";
    public static final String PROPERTY_MSISDN = "Msisdn";

    /**
     * Unique, so each property has at most one row.
     */
    @Column(name = COLUMN_PROPERTY_NAME, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mPropertyName;

    @Column(name = COLUMN_PROPERTY_VALUE, allowNull = true, type = SqlType.TEXT)
    private String mPropertyValue;

    /**
     * Starts false, so a new row reads as unsynced even before a value is set.
     */
    @Column(name = COLUMN_IS_SYNCED, allowNull = false, type = SqlType.BOOLEAN)
    private boolean mIsSynced = false;

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyValue() {
        return mPropertyValue;
    }

    /**
     * Every call clears the synced flag, even when the new value equals the old one; e.g. a synced
     * row set to its current value becomes unsynced. To record a value that is already synced,
     * call setSynced(true) after this setter, not before, or this call undoes it.
     */
    public void setPropertyValue(String propertyValue) {
        mPropertyValue = propertyValue;
        setSynced(false);
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    /**
     * Records the caller's state as given; it compares the value with nothing.
     */
    public void setSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }

}
