/*
 * Gson target for a reply whose JSON carries a data object holding a channels string array. The
 * outer class adds only that data wrapper to whatever BaseResponse maps.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ApplicationChannelsResponse extends BaseResponse {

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

    //<editor-fold desc="Inner classes">
    public static class Data implements Serializable {

        /**
         * Left null when the JSON has no channels key; an empty JSON array gives an empty list
         * instead.
         */
        @SerializedName("channels")
        private List<String> mChannels;

        public List<String> getChannels() {
            return mChannels;
        }

        public void setChannels(List<String> channels) {
            this.mChannels = channels;
        }
    }
    //</editor-fold>
}
