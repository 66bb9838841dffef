/*
 * Answers two separate questions: whether the manifest asks for a permission, read from the
 * package info fetched with GET_PERMISSIONS, and whether the permission is granted now, which
 * PackageUtils decides.
 */
package com.wellevik.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether a permission is declared in this app's manifest, and whether it is granted.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * @return TRUE if the app's manifest declares the permission with uses-permission.
     */
    public static boolean hasManifestPermission(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for none; the match is exact, so
            // a short name without its prefix does not match.
            if (packageInfo.requestedPermissions != null) {
                for (String requestedPermission : packageInfo.requestedPermissions) {
                    if (requestedPermission.equals(permission))
                        return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package counts as undeclared.
            return false;
        }
        return false;
    }

    /**
     * @return TRUE if the permission is granted to the app at runtime.
     */
    public static boolean hasRuntimePermission(Context context, String permission) {
        return PackageUtils.hasPermissionGranted(context, permission);
    }
}
