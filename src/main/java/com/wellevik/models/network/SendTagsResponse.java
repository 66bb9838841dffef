/*
 * Gson fills the data object of the reply, and its tags map gives each tag key with its value,
 * both as strings. Either getter returns null when the reply has no data key or no tags key.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.Map;

/**
 * Response to the tags upload; the tags the server keeps for the device come back under
 * "data.tags".
 */
public class SendTagsResponse extends BaseResponse {

    @SerializedName("data")
    private Data mData;

    // Methods.

    public Data getData() {
        return mData;
    }

    // Inner Classes.

    public static class Data implements Serializable {

        @SerializedName("tags")
        private Map<String, String> mTags;

        public Map<String, String> getTags() {
            return mTags;
        }
    }
}
