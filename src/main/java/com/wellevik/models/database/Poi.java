/*
 * Defines one stored point of interest: a row in the Pois table whose five annotated fields become
 * the PoiKey, Title, Latitude, Longitude and Radius columns through the fluentdb Column
 * annotations, with any shared columns coming from BaseModel. The public column-name constants let
 * query code name these columns without repeating string literals. The two constructors either
 * fill every column at once or leave the fields at Java defaults for the setters to fill.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = Poi.TABLE_NAME)
public class Poi extends BaseModel {

    public static final String TABLE_NAME = "Pois";

    /**
     * Each constant is reused by the matching Column annotation below, so renaming one changes
     * both the schema name and any query that uses the constant.
     */
    public static final String COLUMN_POI_KEY = "PoiKey";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_RADIUS = "Radius";

    @Column(name = COLUMN_POI_KEY, type = SqlType.TEXT)
    private String mPoiKey;

    @Column(name = COLUMN_TITLE, type = SqlType.TEXT)
    private String mTitle;

    /**
     * Declared as FLOAT columns, so coordinates keep only float precision, about seven significant
     * digits.
     */
    @Column(name = COLUMN_LATITUDE, type = SqlType.FLOAT)
    private float mLatitude;

    @Column(name = COLUMN_LONGITUDE, type = SqlType.FLOAT)
    private float mLongitude;

    @Column(name = COLUMN_RADIUS, type = SqlType.INTEGER)
    private int mRadius;

    //<editor-fold desc="Field accessors">

    public Poi() {
    }

    /**
     * Sets all five mapped columns; the no-arg constructor instead leaves the key and title null
     * and the three numbers at zero.
     */
    public Poi(String poiKey, String title, float latitude, float longitude, int radius) {
        this.mPoiKey = poiKey;
        this.mTitle = title;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mRadius = radius;
    }

    public String getPoiKey() {
        return mPoiKey;
    }

    public void setPoiKey(String poiKey) {
        this.mPoiKey = poiKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }
    //</editor-fold>
}
