/*
 * Holds a circle as a float latitude and longitude and an int radius, all set once in the
 * constructor with no setters, so an instance does not change. No range is checked, so any values
 * are kept as given.
 */
package com.wellevik.models;

public class GeoCircle {

    private float mLatitude;
    private float mLongitude;
    private int mRadius;

    public GeoCircle(float latitude, float longitude, int radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public int getRadius() {
        return mRadius;
    }

}
