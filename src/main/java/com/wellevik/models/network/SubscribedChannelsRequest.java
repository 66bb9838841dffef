/*
 * Request body for the channels PUT in ChannelsResource, which lists channel names under the JSON
 * key "channels" for Gson to write as a string array.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscribedChannelsRequest implements Serializable {

    @SerializedName("channels")
    private List<String> mChannels;

    // Constructors.

    public SubscribedChannelsRequest(List<String> channels) {
        mChannels = channels;
    }

    // Methods.

    public List<String> getChannels() {
        return mChannels;
    }

    public void setChannels(List<String> channels) {
        mChannels = channels;
    }

    @Override
    public String toString() {

        String s = "";
        s += "channels=[";
        // A null list and an empty list both print channels=[]. Names are joined with no
        // separator, so [a, b] prints channels=[ab].
        if (getChannels() != null && !getChannels().isEmpty()) {
            for (String channel : getChannels()) {
                s += channel;
            }
        }
        s += "]";

        return s;
    }
}
