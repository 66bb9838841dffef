/*
 * Reads device and system facts as plain strings or ints: locale, time zone, build data, Android
 * ID, operator info and whether a Wi-Fi or mobile network is connected. getImei and the two
 * network status methods first check their permission for the app's own package. They return null
 * when it is denied or when any exception occurs. Network status is reported with the CONNECTED
 * and NOT_CONNECTED constants. The class holds no state apart from its constants.
 */
package com.wellevik.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * The two status values networkConnection returns; null is a third outcome meaning the
     * permission is missing or the lookup failed.
     */
    private static final String CONNECTED = "CONNECTED";
    private static final String NOT_CONNECTED = "NOT_CONNECTED";

    private DeviceUtils() {
    }

    /**
     * Locale.toString joins language and country with an underscore, for example "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted, and also when the TelephonyManager call
     * itself throws.
     */
    public static String getImei(Context context) {
        boolean isGranted = true;
        PackageManager pm = context.getPackageManager();
        String permission = Manifest.permission.READ_PHONE_STATE;
        String packageName = context.getPackageName();
        int res = pm.checkPermission(permission, packageName);
        if (res != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        try {
            // The exception thrown here is caught just below, so a denied permission ends in the
            // same null result as any other failure.
            if (!isGranted)
                throw new Exception("No [android.permission.READ_PHONE_STATE] is granted.");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiStatus(Context context) {
        return networkConnection(context, "WIFI");
    }

    public static String getMobileNetworkStatus(Context context) {
        return networkConnection(context, "MOBILE");
    }

    /**
     * Matches the type name case-insensitively and returns CONNECTED at the first connected
     * network of that type. For example, "WIFI" matches a network named "wifi", while a connected
     * mobile network is skipped. NOT_CONNECTED is returned when none match, and null when
     * ACCESS_NETWORK_STATE is missing or any call throws.
     */
    private static String networkConnection(Context context, String type) {
        boolean isGranted = true;
        PackageManager pm = context.getPackageManager();
        String permission = Manifest.permission.ACCESS_NETWORK_STATE;
        String packageName = context.getPackageName();
        int res = pm.checkPermission(permission, packageName);
        if (res != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        try {
            if (!isGranted)
                throw new Exception("No [android.permission.ACCESS_NETWORK_STATE] is granted.");
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo info : networkInfo) {
                boolean sameType = info.getTypeName().equalsIgnoreCase(type);
                if (sameType && info.isConnected()) {
                    return CONNECTED;
                }
            }
            return NOT_CONNECTED;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception from the settings lookup yields null instead of reaching the caller.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike getImei, this method and getNetworkCountryIso have no try block, so any exception
     * from TelephonyManager reaches the caller.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return man.getNetworkOperatorName();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return man.getNetworkCountryIso();
    }

    /**
     * The user-visible release string; getAndroidVersion gives the integer API level used in
     * comparisons with Build.VERSION_CODES.
     */
    public static String getAndroidVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
