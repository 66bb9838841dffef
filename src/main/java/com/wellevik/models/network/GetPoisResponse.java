/*
 * Gson target for a points-of-interest reply: the data object holds a pois array whose entries map
 * onto the inner Poi class, with server ids, an application id, title, coordinates, radius and
 * timestamps. Data and Poi are both non-static inner classes with plain accessors. Nothing here
 * converts entries to the database Poi model, though the key, title, lat, lon and radius values
 * line up with its five columns.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.util.Date;
import java.util.List;

public class GetPoisResponse extends BaseResponse {

    //<editor-fold desc="Fields">
    @SerializedName("data")
    private Data mData;
    //</editor-fold>

    //<editor-fold desc="Field accessors">
    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        this.mData = data;
    }
    //</editor-fold>

    //<editor-fold desc="Inner classes">
    public class Data {

        /**
         * Null when the reply has no pois key, so callers must check before looping; an empty
         * array gives an empty list.
         */
        @SerializedName("pois")
        private List<Poi> mPois;

        //<editor-fold desc="Field accessors">
        public List<Poi> getPois() {
            return mPois;
        }

        public void setPois(List<Poi> pois) {
            this.mPois = pois;
        }
        //</editor-fold>
    }

    /**
     * A different class from the database Poi with the same simple name, so code that uses both
     * must qualify one of them.
     */
    public class Poi {

        /**
         * The id and application id are ints, so a key missing from the reply leaves 0 rather than
         * null.
         */
        @SerializedName("id")
        private int mId;

        @SerializedName("key")
        private String mKey;

        @SerializedName("application_id")
        private int mApplicationId;

        @SerializedName("title")
        private String mTitle;

        /**
         * Parsed into a float, which keeps about seven significant digits, the same precision as
         * the database Poi columns.
         */
        @SerializedName("lat")
        private float mLatitude;

        @SerializedName("lon")
        private float mLongitude;

        @SerializedName("radius")
        private int mRadius;

        /**
         * Left null if the reply has no updated key; the same holds for created below.
         */
        @SerializedName("updated")
        private Date mUpdatedDate;

        @SerializedName("created")
        private Date mCreatedDate;

        //<editor-fold desc="Field accessors">


        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            this.mKey = key;
        }

        public int getApplicationId() {
            return mApplicationId;
        }

        public void setApplicationId(int applicationId) {
            this.mApplicationId = applicationId;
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

        public Date getUpdatedDate() {
            return mUpdatedDate;
        }

        public void setUpdatedDate(Date updatedDate) {
            this.mUpdatedDate = updatedDate;
        }

        public Date getCreatedDate() {
            return mCreatedDate;
        }

        public void setCreatedDate(Date createdDate) {
            this.mCreatedDate = createdDate;
        }
        //</editor-fold>
    }
    //</editor-fold>
}
