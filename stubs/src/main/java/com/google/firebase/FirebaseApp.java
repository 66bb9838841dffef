// A stand-in for Firebase's FirebaseApp: only the members the SDK calls. It keeps named app
// instances in this process; nothing is fetched.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> sInstances = new HashMap<>();

    private FirebaseApp() {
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
        return initializeApp(context, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (sInstances.containsKey(name))
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp();
        sInstances.put(name, app);
        return app;
    }
}
