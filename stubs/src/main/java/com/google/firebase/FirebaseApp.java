// A stand-in for Firebase's FirebaseApp: only the members the SDK calls. It keeps named app
// instances in this process; nothing is fetched.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> sInstances = new HashMap<>();

    private final String mName;
    private FirebaseMessaging mMessaging;

    private FirebaseApp(String name) {
        mName = name;
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = sInstances.get(name);
        if (app == null)
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Empty options; the real call reads them from resources.
        return initializeApp(context, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (sInstances.containsKey(name))
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(name);
        sInstances.put(name, app);
        return app;
    }

    /**
     * This app's own FirebaseMessaging (with a token of its own); the default app's is
     * FirebaseMessaging.getInstance().
     */
    public synchronized <T> T get(Class<T> type) {
        // Any type but FirebaseMessaging throws ClassCastException here; the real app serves a
        // component of the given type.
        if (mName.equals(DEFAULT_APP_NAME))
            return type.cast(FirebaseMessaging.getInstance());
        if (mMessaging == null)
            mMessaging = new FirebaseMessaging();
        return type.cast(mMessaging);
    }
}
