/*
 * Finds the app's push receiver by reflection. It loads PushBroadcastReceiver, walks the receivers
 * that PackageUtils lists for the app, and returns the first whose class loads and is that class
 * or a subclass of it. A receiver name that fails to load is logged under the PUSH tag and
 * skipped, so the search goes on.
 */
package com.wellevik.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.push.PushBroadcastReceiver;

/**
 * Finds the app's classes declared in its manifest.
 */
public class ReflectionUtils {

    private static final Tag TAG = Tag.PUSH;

    private ReflectionUtils() {
    }

    public static Class<?> getPushBroadcastReceiverClass(Context context) {
        Class baseClass = loadClass(PushBroadcastReceiver.class.getCanonicalName());
        if (baseClass == null)
            return null;

        Class defaultReceiverClass = null;

        ActivityInfo[] receivers = PackageUtils.getReceivers(context);
        // The first manifest receiver assignable to PushBroadcastReceiver wins, in the order
        // getReceivers returns them. The result is null when none matches or the base class cannot
        // be loaded.
        for (ActivityInfo receiver : receivers) {
            Class otherClass = loadClass(receiver.name);
            if (otherClass == null)
                continue;

            // isAssignableFrom is also true for the base class itself, so a manifest entry naming
            // PushBroadcastReceiver directly is returned as well.
            if (baseClass.isAssignableFrom(otherClass)) {
                defaultReceiverClass = otherClass;
                break;
            }
        }

        return defaultReceiverClass;
    }

    private static Class<?> loadClass(String name) {
        Class cls = null;
        try {
            // Class.forName also initialises the class. Only ClassNotFoundException is caught;
            // other loading errors propagate.
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "Could not load class [" + name + "].", e);
        }
        return cls;
    }
}
