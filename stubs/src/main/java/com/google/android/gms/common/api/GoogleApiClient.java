// A stand-in for Google Play services' GoogleApiClient: connecting always succeeds at once, as
// the location API it serves is Android's own LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final Context mContext;
    private volatile boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Never blocks or fails here.
     */
    public ConnectionResult blockingConnect() {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * The callbacks are dropped, so connecting here never calls onConnected, unlike the real
         * client.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext);
        }
    }
}
