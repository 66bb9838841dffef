/*
 * Gson target for the device registration reply: the outer class holds a data object with the
 * device key, the token stored as a registration id, alias, identifier, an active flag and created
 * and updated dates. Data is a non-static inner class with a no-arg constructor and a full
 * constructor. Its accessors read and replace single fields, and isActive turns a missing flag
 * into false.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.Date;

public class DeviceRegistrationResponse extends BaseResponse implements Serializable {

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

    //<editor-fold desc="Inner class">
    public class Data implements Serializable {

        @SerializedName("key")
        private String mKey;

        /**
         * The JSON token key fills this field, so getRegistrationId returns the token.
         */
        @SerializedName("token")
        private String mRegistrationId;

        @SerializedName("alias")
        private String mAlias;

        @SerializedName("identifier")
        private String mIdentifier;

        /**
         * A boxed Boolean, so an absent active key leaves it null, which isActive reads as false.
         */
        @SerializedName("active")
        private Boolean mIsActive;

        @SerializedName("created")
        private Date mCreatedDate;

        @SerializedName("updated")
        private Date mUpdatedDate;

        //<editor-fold desc="Field accessors">

        public Data() {
        }

        /**
         * Takes a primitive boolean, which is boxed into mIsActive, so objects made here never
         * hold a null flag.
         */
        public Data(String key, String registrationId, String alias, String identifier, boolean isActive, Date createdDate, Date updatedDate) {
            this.mKey = key;
            this.mRegistrationId = registrationId;
            this.mAlias = alias;
            this.mIdentifier = identifier;
            this.mIsActive = isActive;
            this.mCreatedDate = createdDate;
            this.mUpdatedDate = updatedDate;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            this.mKey = key;
        }

        public String getRegistrationId() {
            return mRegistrationId;
        }

        public void setRegistrationId(String registrationId) {
            this.mRegistrationId = registrationId;
        }

        public String getAlias() {
            return mAlias;
        }

        public void setAlias(String alias) {
            this.mAlias = alias;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public void setIdentifier(String identifier) {
            this.mIdentifier = identifier;
        }

        public boolean isActive() {
            // Checks for null before unboxing, because unboxing a null Boolean throws
            // NullPointerException.
            return mIsActive != null && mIsActive;
        }

        /**
         * Boxes the argument, replacing any null left by a reply that had no active key.
         */
        public void setActive(boolean isActive) {
            this.mIsActive = isActive;
        }

        public Date getCreatedDate() {
            return mCreatedDate;
        }

        public void setCreatedDate(Date createdDate) {
            this.mCreatedDate = createdDate;
        }

        public Date getUpdatedDate() {
            return mUpdatedDate;
        }

        public void setUpdatedDate(Date mUpdatedDate) {
            this.mUpdatedDate = mUpdatedDate;
        }
        //</editor-fold>
    }
    //</editor-fold>
}
