// A stand-in for Firebase Analytics (the client needs Google Play services and Google's servers):
// it sends nothing and keeps each logged event in memory, in hits, for a test or the start
// example to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Each logged event: its name and its parameters. */
    public final List<Pair<String, Bundle>> hits = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        hits.add(Pair.create(name, params));
    }
}
