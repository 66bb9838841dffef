package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;
import com.wellevik.models.BaseResponse;

/**
 * Only data can be set. Its key and token have no setters: Gson fills them from JSON, and they
 * stay null when the keys are absent.
 */
public class GetDeviceResponse extends BaseResponse {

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


    //<editor-fold desc="Inner class">
    public class Data {

        //<editor-fold desc="Fields">
        @SerializedName("key")
        private String mKey;

        @SerializedName("token")
        private String mToken;
        //</editor-fold>

        //<editor-fold desc="Field accessors">
        public String getKey() {
            return mKey;
        }

        public String getToken() {
            return mToken;
        }
        //</editor-fold>
    }
    //</editor-fold>
}
