/*
 * Request body for the msisdn-pin POST in DevicesResource: Gson writes the number under the JSON
 * key "msisdn", and it is fixed at construction because there is no setter.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendMsisdnVerificationPinRequest implements Serializable {

    @SerializedName("msisdn")
    private String mMsisdn;

    // Constructors.

    public SendMsisdnVerificationPinRequest(String msisdn) {
        mMsisdn = msisdn;
    }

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
