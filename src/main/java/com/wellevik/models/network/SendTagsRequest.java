/*
 * Request body for the tags PUT in DevicesResource; Gson writes the map as a JSON object under
 * "tags".
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class SendTagsRequest implements Serializable {

    @SerializedName("tags")
    private Map<String, String> mTags;

    // Constructors.

    public SendTagsRequest(Map<String, String> tags) {
        mTags = tags;
    }

    // Methods.

    @Override
    public String toString() {
        String s = "";

        s += "tags=[";
        // Each entry becomes [Key=k, Value=v] with no separator, so {a=1} prints tags=[[Key=a,
        // Value=1]]. A null map throws a NullPointerException here.
        for (Map.Entry<String, String> e : mTags.entrySet()) {
            s += "[Key=" + e.getKey() + ", Value=" + e.getValue() + "]";
        }
        s += "]";

        return s;
    }
}
