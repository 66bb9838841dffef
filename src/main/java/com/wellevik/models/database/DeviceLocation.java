/*
 * Records one latitude and longitude reading with its creation time as a row of the DeviceLocation
 * table. Values are set only through the three-argument constructor, since the class has no
 * setters.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Date;

@Table(name = DeviceLocation.TABLE_NAME)
public class DeviceLocation extends BaseModel {

    public static final String TABLE_NAME = "DeviceLocation";

    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";

    /**
     * Float coordinates, as in GeoCircle; both columns are declared non-null.
     */
    @Column(name = COLUMN_LATITUDE, allowNull = false, type = SqlType.FLOAT)
    private float mLatitude;

    @Column(name = COLUMN_LONGITUDE, allowNull = false, type = SqlType.FLOAT)
    private float mLongitude;

    /**
     * Declared as the DATE_STRING column type, while the field stays a java.util.Date.
     */
    @Column(name = COLUMN_CREATED_DATETIME, allowNull = false, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    /**
     * Leaves both coordinates at 0 and the date null; only the three-argument constructor sets
     * them.
     */
    public DeviceLocation() {
    }

    public DeviceLocation(float latitude, float longitude, Date createdDatetime) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCreatedDatetime = createdDatetime;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the stored Date object itself, so changes made through it alter this record.
     */
    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }

}
