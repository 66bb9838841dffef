/*
 * Request body listing device positions: Gson writes the list as a locations array of objects with
 * lat, lon and timestamp keys. No setters exist, so the positions are fixed once the request and
 * each Location are constructed.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceLocationsRequest implements Serializable {

    //<editor-fold desc="Fields">
    @SerializedName("locations")
    private List<Location> mLocations;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public DeviceLocationsRequest(List<Location> locations) {
        // The list is stored as passed and not copied, so later changes to it show up in the
        // serialized request.
        this.mLocations = locations;
    }
    //</editor-fold>

    //<editor-fold desc="Inner class">
    public static class Location {

        @SerializedName("lat")
        private float mLatitude;

        @SerializedName("lon")
        private float mLongitude;

        @SerializedName("timestamp")
        private long mTimestamp;

        public Location(float latitude, float longitude, long timestamp){
            this.mLatitude = latitude;
            this.mLongitude = longitude;
            this.mTimestamp = timestamp;
        }

        @Override
        public String toString(){

            // Builds a log line; a location made with 1.5f, 2f and 10 prints as
            // Latitude=1.5,Longitude=2.0,Timestamp=10.
            String result = "";

            result += "Latitude=" + mLatitude;
            result += ",Longitude=" + mLongitude;
            result += ",Timestamp=" + mTimestamp;

            return result;
        }
    }
    //</editor-fold>
}
