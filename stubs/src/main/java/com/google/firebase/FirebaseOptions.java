// A stand-in for Firebase's FirebaseOptions: only the members the SDK calls.
package com.google.firebase;

public final class FirebaseOptions {

    private final String mApplicationId;
    private final String mApiKey;
    private final String mGcmSenderId;

    private FirebaseOptions(String applicationId, String apiKey, String gcmSenderId) {
        mApplicationId = applicationId;
        mApiKey = apiKey;
        mGcmSenderId = gcmSenderId;
    }

    public static final class Builder {
        private String mApplicationId;
        private String mApiKey;
        private String mGcmSenderId;

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            mGcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(mApplicationId, mApiKey, mGcmSenderId);
        }
    }
}
