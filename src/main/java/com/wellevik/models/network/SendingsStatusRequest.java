/*
 * Request body for the status PUT in SendingsResource: a list of Status entries, each pairing a
 * "sending_key" with a "status" string, which Gson writes under "statuses". Unlike the other
 * request models here, it is not Serializable and has no toString.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendingsStatusRequest {

    @SerializedName("statuses")
    private List<Status> mStatuses;

    // Constructors.

    public SendingsStatusRequest() {
        // Leaves the list null until setStatuses is called.
        this(null);
    }

    public SendingsStatusRequest(List<Status> statuses) {
        setStatuses(statuses);
    }

    // Methods.

    public List<Status> getStatuses() {
        return mStatuses;
    }

    public void setStatuses(List<Status> statuses) {
        mStatuses = statuses;
    }

    // Inner Classes.

    public static class Status {

        /**
         * Names the sending that this status belongs to. Both values are sent exactly as given,
         * with no checks.
         */
        @SerializedName("sending_key")
        private String mSendingKey;

        @SerializedName("status")
        private String mStatus;

        // Constructors.

        public Status(String sendingKey, String status) {
            mSendingKey = sendingKey;
            mStatus = status;
        }

        // Methods.

        public String getSendingKey() {
            return mSendingKey;
        }

        public void setSendingKey(String sendingKey) {
            mSendingKey = sendingKey;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }
    }
}
