// A stand-in for Firebase Cloud Messaging's FirebaseMessaging: getToken gives a token made on the
// device, kept for the life of the process. No Google server is asked.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private String mToken;

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        if (mToken == null)
            mToken = "device-" + UUID.randomUUID();
        return Tasks.forResult(mToken);
    }
}
