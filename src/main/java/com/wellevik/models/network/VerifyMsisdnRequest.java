/*
 * Request body for the msisdn PUT in DevicesResource. It carries the number and the pin under
 * "msisdn" and "pin", both fixed at construction.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyMsisdnRequest implements Serializable {

    @SerializedName("msisdn")
    private String mMsisdn;

    @SerializedName("pin")
    private String mPin;

    // Constructors.

    public VerifyMsisdnRequest(String msisdn, String pin) {
        mMsisdn = msisdn;
        mPin = pin;
    }

    // Methods.

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getPin() {
        return mPin;
    }

    /**
     * Prints the pin in plain text, for example msisdn=123,pin=4567.
     */
    @Override
    public String toString() {
        String s = "";
        s += "msisdn=" + getMsisdn();
        s += ",pin=" + getPin();
        return s;
    }
}
