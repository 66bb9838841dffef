// A stand-in for Firebase Cloud Messaging's RemoteMessage: a message built from the extras that
// the host hands to the app's messaging service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            // Unlike the real class, gcm. keys, message_type and collapse_key stay in the data.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        return data;
    }
}
