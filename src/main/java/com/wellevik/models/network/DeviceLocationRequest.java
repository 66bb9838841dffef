/*
 * Holds one coordinate pair that Gson writes under the JSON keys lat and lon; toString renders
 * both, for example Latitude=37.9,Longitude=23.7.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body for sending one device location, with the keys of DeviceLocationsRequest.Location.
 */
public class DeviceLocationRequest implements Serializable {

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    // Constructors.

    public DeviceLocationRequest(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    // Methods.

    @Override
    public String toString() {
        return "Latitude=" + mLatitude + ",Longitude=" + mLongitude;
    }
}
