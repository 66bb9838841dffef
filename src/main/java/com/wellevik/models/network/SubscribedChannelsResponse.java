/*
 * Models the JSON reply to the channels PUT. Gson fills the BaseResponse fields and a "data"
 * object whose "channels" array becomes a list of Channel entries, each with "id", "device_id" and
 * "channel" strings. Unlike the other response models here, it has only the default constructor,
 * no toString of its own, and the outer class is not declared Serializable, though both nested
 * classes are.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SubscribedChannelsResponse extends BaseResponse {

    @SerializedName("data")
    private Data mData;

    // Methods.

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }

    // Inner Classes.

    public static class Data implements Serializable {

        /**
         * Stays null if the reply has no "channels" key, so callers must check before iterating.
         */
        @SerializedName("channels")
        private List<Channel> mChannels;

        // Methods.

        public List<Channel> getChannels() {
            return mChannels;
        }

        public void setChannels(List<Channel> channels) {
            mChannels = channels;
        }
    }

    /**
     * One subscription entry. toString joins the three fields with commas, for example
     * id=1,deviceId=d,channel=news, and prints null for any missing value.
     */
    public static class Channel implements Serializable {

        @SerializedName("id")
        private String mId;

        @SerializedName("device_id")
        private String mDeviceId;

        @SerializedName("channel")
        private String mChannel;

        // Methods.

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public String getChannel() {
            return mChannel;
        }

        public void setChannel(String channel) {
            mChannel = channel;
        }

        @Override
        public String toString() {
            String s = "";
            s += "id=" + getId();
            s += ",deviceId=" + getDeviceId();
            s += ",channel=" + getChannel();
            return s;
        }
    }
}
