/*
 * Models the JSON reply to the msisdn-pin POST. Gson fills the BaseResponse fields and a "data"
 * object that holds an "msisdn" string. toString wraps the text of Data, so number 123 prints as
 * data=[msisdn=123] and a missing data object as data=[NULL].
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;

public class SendMsisdnVerificationPinResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    // Constructors.

    public SendMsisdnVerificationPinResponse() {
    }

    public SendMsisdnVerificationPinResponse(String message, Data data) {
        super(message);
        mData = data;
    }

    // Methods.

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }

    @Override
    public String toString() {
        String s = "";
        s += "data=[" + (getData() != null ? getData().toString() : "NULL") + "]";
        return s;
    }

    // Inner Classes.

    public class Data implements Serializable {

        /**
         * Has no setter, so Gson sets it from the "msisdn" key; a null value prints as
         * msisdn=null.
         */
        @SerializedName("msisdn")
        private String mMsisdn;

        // Methods.

        public String getMsisdn() {
            return mMsisdn;
        }

        @Override
        public String toString() {
            String s = "";
            s += "msisdn=" + getMsisdn();
            return s;
        }
    }
}
