/*
 * Keeps location and geofence state as name and value rows in the LocationState table, in the same
 * key-value layout as DataVersion. The PROPERTY_ constants are the row names and the ACTION_
 * constants are integer action codes. Unlike DeviceInfo, rows here carry no sync flag.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = LocationState.TABLE_NAME)
public class LocationState extends BaseModel {

    public static final String TABLE_NAME = "LocationState";

    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";

    /**
     * Names for the PropertyName column; every value is stored as text, so flags and numbers must
     * be parsed when read.
     */
    public static final String PROPERTY_IS_LOCATION_ENABLED = "IsLocationEnabled";
    public static final String PROPERTY_IS_GEOFENCES_ENABLED = "IsGeofencesEnabled";
    public static final String PROPERTY_GEOFENCES_LIMIT = "GeofencesLimit";
    public static final String PROPERTY_ACTIVE_GEOFENCES = "ActiveGeofences";
    public static final String PROPERTY_PENDING_GEOFENCES = "PendingGeofences";
    public static final String PROPERTY_PENDING_ACTION = "PendingAction";

    /**
     * Codes run from 1 to 5, so 0, the default int value, matches none of them.
     */
    public static final int ACTION_NONE = 1;
    public static final int ACTION_ADD_GEOFENCES = 2;
    public static final int ACTION_DELETE_GEOFENCES = 3;
    public static final int ACTION_AWAITING_LOCATION = 4;
    public static final int ACTION_CLEAN_GEOFENCES = 5;

    /**
     * Unique, so each state property has one row.
     */
    @Column(name = COLUMN_PROPERTY_NAME, allowNull = false, isUnique = true, type = SqlType.TEXT)
    private String mPropertyName;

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

    /**
     * Stores the value and changes nothing else, since this table has no sync flag.
     */
    public void setPropertyValue(String propertyValue) {
        mPropertyValue = propertyValue;
    }

}
