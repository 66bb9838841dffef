/*
 * Holds the status string of a JSON response, read by Gson from the "status" key, and treats the
 * response as successful only when that status is exactly "success".
 */
package com.wellevik.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public static final String TYPE_SUCCESS = "success";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_FAILED = "failed";

    @SerializedName("status")
    private String mStatus;

    public BaseResponse() {
    }

    public BaseResponse(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Calls equals on the constant, so a null status gives false instead of throwing, and
     * "Success", "error" or "failed" also give false.
     */
    public boolean isSuccess() {
        return TYPE_SUCCESS.equals(mStatus);
    }
}
