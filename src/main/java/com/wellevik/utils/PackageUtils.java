/*
 * Reads facts about the running app's own package from PackageManager: manifest meta-data,
 * version, launcher activity, receivers, services and permissions. It also enables or disables the
 * app's receivers and services. Most lookups that miss a package or component log through
 * android.util.Log and return null or an empty array; the two version getters throw
 * RuntimeException instead. Enabling and disabling first confirm the component exists, then set
 * its state and read it back to report success. The class holds no mutable state.
 */
package com.wellevik.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    private PackageUtils() {
    }

    /**
     * Returns null only when the app has no meta-data bundle. A missing key, or a value that is
     * not a boolean, gives false, because Bundle.getBoolean defaults to false.
     */
    public static Boolean getBooleanMetadata(Context context, String metaDataKey) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (metaDataKey == null) {
            throw new NullPointerException("Argument [metaDataKey] cannot be NULL.");
        }
        Bundle metadata = getMetaData(context);
        if (metadata == null) {
            return null;
        }
        return metadata.getBoolean(metaDataKey);
    }

    /**
     * A missing key gives null, and so does a value stored as another type, since Bundle.getString
     * returns null for non-String values. For example, a manifest value of 123 is stored as an
     * integer.
     */
    public static String getStringMetadata(Context context, String metaDataKey) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (metaDataKey == null) {
            throw new NullPointerException("Argument [metaDataKey] cannot be NULL.");
        }
        Bundle metadata = getMetaData(context);
        if (metadata == null) {
            return null;
        }
        return metadata.getString(metaDataKey);
    }

    /**
     * appInfo.metaData is itself null when the manifest declares no meta-data, and the callers
     * pass that null on.
     */
    private static Bundle getMetaData(Context context) {
        Bundle metadata;
        PackageManager packageManager = context.getPackageManager();
        int metaDataFlag = PackageManager.GET_META_DATA;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), metaDataFlag);
            metadata = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Failed to fetch meta-data bundle.");
            metadata = null;
        }
        return metadata;
    }


    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return Package Version Code.
     * @throws RuntimeException if package name doesn't exist or cannot be found.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "Could not get package name: " + ex.getMessage());
            // A lookup failure for the app's own package is treated as fatal; the checked
            // exception is wrapped so callers need no catch.
            throw new RuntimeException("Could not get package name: " + ex);
        }
        return versionCode;
    }

    /**
     * @return Package Version Name. Example: "7.1.11"
     * @throws RuntimeException if package name doesn't exist or cannot be found.
     */
    public static String getAppVersion(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "Could not get package name: " + ex.getMessage());
            throw new RuntimeException("Could not get package name: " + ex);
        }
        return versionName;
    }

    public static String getLaunchActivityFullName(Context context) {
        // The intent names this app's package, so only its own activities resolve. Returns null
        // when nothing resolves.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return null;
        }
        // The activity's name is already fully qualified.
        return resolveInfo.activityInfo.name;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity.
     */
    public static Intent getLaunchIntent(Context context) {
        String appPackageName = getAppPackageName(context);
        return context.getPackageManager().getLaunchIntentForPackage(appPackageName);
    }

    /**
     * Each step that finds nothing returns null. The launch intent is resolved, every activity
     * matching it is listed, and the first one belonging to this package is returned.
     */
    public static ActivityInfo getLaunchActivityInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appPackageName = getAppPackageName(context);
        Intent mainIntent = packageManager.getLaunchIntentForPackage(appPackageName);
        if (mainIntent == null) {
            return null;
        }
        // queryIntentActivities gives an empty list rather than null when nothing matches.
        List<ResolveInfo> activitiesInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        if (activitiesInfoList.isEmpty()) {
            return null;
        }
        for (ResolveInfo info : activitiesInfoList) {
            if (info.activityInfo.packageName.equals(appPackageName)) {
                return info.activityInfo;
            }
        }
        return null;
    }

    public static String getLaunchActivityName(Context context) {
        ActivityInfo activityInfo = getLaunchActivityInfo(context);
        if (activityInfo == null) {
            return null;
        }
        return activityInfo.name;
    }

    public static String getLaunchActivitySimpleName(Context context) {
        ActivityInfo activityInfo = getLaunchActivityInfo(context);
        if (activityInfo == null) {
            return null;
        }
        // split takes a regular expression, so the dot goes in a character class; a bare "." would
        // match every character and leave an empty array. For example, "a.b.MainActivity" gives
        // "MainActivity", and a name without dots comes back whole.
        String[] packageNames = activityInfo.name.split("[.]");
        return packageNames[packageNames.length - 1];
    }

    /**
     * @param context of the running application.
     * @param permission String permission. If not one of the SDK Permissions (as defined in android.Manifest.permission),
     *                   the permission should be defined in the application's AndroidManifest.xml file.
     * @return TRUE if app has permission granted, FALSE otherwise.
     */
    public static boolean hasPermissionGranted(Context context, String permission) {
        // checkCallingOrSelfPermission checks the process of an incoming IPC call when there is
        // one, and otherwise the app itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return ActivityInfo of the specified Receiver (as is set in manifest), including disabled Receivers.
     * If Receiver was not found, then null is returned.
     */
    public static ActivityInfo getReceiverInfo(Context context, String receiverCanonicalName) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(receiverCanonicalName)) {
            throw new NullPointerException("Argument [receiverCanonicalName] cannot be NULL or empty.");
        }

        PackageManager packageManager = context.getPackageManager();
        // Pairs the app's package with the given class name, so the name must match the receiver's
        // fully qualified manifest entry.
        ComponentName componentName = new ComponentName(context, receiverCanonicalName);
        ActivityInfo receiverInfo;
        try {
            // GET_DISABLED_COMPONENTS lets a disabled receiver still be found, which
            // enableReceiver relies on to switch one back on.
            receiverInfo = packageManager.getReceiverInfo(componentName, PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Could not get receiver info [" + receiverCanonicalName + "].");
            receiverInfo = null;
        }
        return receiverInfo;
    }

    /**
     * @param context of the running application.
     * @return an Array of ActivityInfo of all Receivers that exist in
     * application's package. If no Receivers are set in manifest, or exist in package, then
     * an Array with 0 (zero) elements is returned.
     */
    public static ActivityInfo[] getReceivers(Context context) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        /*
         * NOTE:
         * GET_RECEIVERS -> Contains all Receivers.
         * GET_DISABLED_COMPONENTS -> Includes disabled Receivers.
         */
        int receiversFlags = PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, receiversFlags);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Could not get receivers for package [" + packageName + "].");
            // A failed package lookup gives the same empty array as a package with no receivers.
            return new ActivityInfo[0];
        }
        ActivityInfo[] receivers = packageInfo.receivers;
        // packageInfo.receivers is null when the manifest declares none, so it is replaced with an
        // empty array that callers can loop over.
        if (receivers == null) {
            receivers = new ActivityInfo[0];
        }
        return receivers;
    }

    /**
     * @return ServiceInfo of the specified Service (as is set in manifest), including its meta-data and
     * disabled Services. If Service was not found, then null is returned.
     */
    public static ServiceInfo getServiceInfo(Context context, String serviceCanonicalName) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(serviceCanonicalName)) {
            throw new NullPointerException("Argument [serviceCanonicalName] cannot be NULL or empty.");
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Built from the package name string rather than the Context; both forms name the app's
        // own package.
        ComponentName componentName = new ComponentName(packageName, serviceCanonicalName);
        /*
         * NOTE:
         * GET_DISABLED_COMPONENTS -> Includes disabled Services.
         * GET_META_DATA ->  Includes META_DATA information.
         */
        int serviceFlags = PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_META_DATA;
        ServiceInfo serviceInfo;
        try {
            serviceInfo = packageManager.getServiceInfo(componentName, serviceFlags);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Could not get service info [" + serviceCanonicalName + "].");
            serviceInfo = null;
        }
        return serviceInfo;
    }

    /**
     * @param context of the running application.
     * @return an Array of ServiceInfo of all Services that exist in
     * application's package. If no Services are set in manifest, or exist in package, then
     * an Array with 0 (zero) elements is returned.
     */
    public static ServiceInfo[] getServices(Context context) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        /*
         * NOTE:
         * GET_SERVICES -> Contains all Services.
         * GET_DISABLED_COMPONENTS -> Includes disabled Services.
         */
        int servicesFlags = PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, servicesFlags);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Could not get services for package [" + packageName + "].");
            return new ServiceInfo[0];
        }
        ServiceInfo[] services = packageInfo.services;
        // As with receivers, null means no services are declared, and it becomes an empty array.
        if (services == null) {
            services = new ServiceInfo[0];
        }
        return services;
    }

    /**
     * Returns false without changing anything when the receiver cannot be found; disableReceiver
     * behaves the same way.
     */
    public static boolean enableReceiver(Context context, String receiverCanonicalName) {
        return setReceiverEnabledSetting(context, receiverCanonicalName, true);
    }

    public static boolean disableReceiver(Context context, String receiverCanonicalName) {
        return setReceiverEnabledSetting(context, receiverCanonicalName, false);
    }

    private static boolean setReceiverEnabledSetting(Context context,
                                                     String receiverCanonicalName,
                                                     boolean enabled) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(receiverCanonicalName)) {
            throw new NullPointerException("Argument [receiverCanonicalName] cannot be NULL or empty.");
        }
        // The existence check means setComponentEnabledSetting is only called for a class the
        // manifest declares, and an unknown name just gives false.
        if (getReceiverInfo(context, receiverCanonicalName) != null) {
            ComponentName componentName = new ComponentName(context, receiverCanonicalName);
            return setComponentEnabledSetting(context, componentName, enabled);
        }
        return false;
    }

    public static boolean enableService(Context context, String serviceCanonicalName) {
        return setServiceEnabledSetting(context, serviceCanonicalName, true);
    }

    public static boolean disableService(Context context, String serviceCanonicalName) {
        return setServiceEnabledSetting(context, serviceCanonicalName, false);
    }

    private static boolean setServiceEnabledSetting(Context context,
                                                    String serviceCanonicalName,
                                                    boolean enabled) {
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(serviceCanonicalName)) {
            throw new NullPointerException("Argument [serviceCanonicalName] cannot be NULL or empty.");
        }
        // Same order as for receivers: validate, look the service up with disabled ones included,
        // then change its state.
        if (getServiceInfo(context, serviceCanonicalName) != null) {
            ComponentName componentName = new ComponentName(context, serviceCanonicalName);
            return setComponentEnabledSetting(context, componentName, enabled);
        }
        return false;
    }

    /**
     * @return TRUE if specified ComponentName was set with the corresponding state successfully, FALSE otherwise.
     */
    private static boolean setComponentEnabledSetting(Context context,
                                                      ComponentName componentName,
                                                      boolean enabled) {
        // An explicit state is set, so the manifest's enabled attribute no longer decides the
        // component's state after this call.
        int newState = (enabled) ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        packageManager.setComponentEnabledSetting(
                componentName,
                newState,
                PackageManager.DONT_KILL_APP);

        // The state is read back to confirm the change. A request to enable that reads ENABLED
        // gives true, and a request to disable that reads DISABLED gives !false, which is true. A
        // mismatch gives false, and so does any other state, such as the default state.
        int integerState = packageManager.getComponentEnabledSetting(componentName);
        switch (integerState) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return enabled;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return !enabled;
            default:
                return false;
        }
    }
}
