/*
 * Holds the token that Gson writes under the JSON key token; toString renders it as token=
 * followed by the value, or token=null when none was given.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body for uploading the device token; the server echoes it back in SendDeviceTokenResponse.
 */
public class SendDeviceTokenRequest implements Serializable {

    @SerializedName("token")
    private String mToken;

    // Constructors.

    public SendDeviceTokenRequest(String token) {
        mToken = token;
    }

    // Methods.

    @Override
    public String toString() {
        return "token=" + mToken;
    }
}
