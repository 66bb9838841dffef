/*
 * Models the JSON reply to the token PUT in DevicesResource. Gson fills the inherited BaseResponse
 * fields and the "data" object, whose only field is "token". toString nests the text of Data
 * inside its own, so a token "abc" prints as data=[token=abc].
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;

public class SendDeviceTokenResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    // Constructors.

    public SendDeviceTokenResponse() {
    }

    /**
     * Passes the message to BaseResponse. Data may be null, and toString then prints data=[NULL].
     */
    public SendDeviceTokenResponse(String message, Data data) {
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

        @SerializedName("token")
        private String mToken;

        // Methods.

        public String getToken() {
            return mToken;
        }

        public void setToken(String token) {
            mToken = token;
        }

        @Override
        public String toString() {
            String s = "";
            s += "token=" + getToken();
            return s;
        }
    }
}
