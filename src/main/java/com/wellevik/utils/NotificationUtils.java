/*
 * Reports whether the app may post notifications and makes integer notification IDs from the
 * current time of day. On API 24 and above the answer comes from NotificationManager. Below that,
 * the notification app-op is checked through reflection on AppOpsManager, and any reflection
 * failure counts as enabled.
 */
package com.wellevik.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class NotificationUtils {
    private NotificationUtils() {
    }

    /**
     * Any exception in the reflective path returns true, so an unknown state is treated as
     * notifications being allowed.
     */
    public static boolean isNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            // Before N the notification app-op is only reachable through hidden AppOpsManager members.
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so Field.get ignores the object passed to it.
                int value = (int)opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode the op reports gives false.
                return ((int)checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                return true;
            }
        }
    }

    /**
     * Joins hour, minute, second and millisecond as HHmmssSSS. For example, 14:05:09.042 becomes
     * "140509042", which parses to 140509042, and 00:01:02.003 gives 102003 once the leading zeros
     * drop. The largest value, 235959999, fits in an int. IDs repeat each day, and two calls in
     * the same millisecond get the same ID.
     */
    public static int generateNotificationId() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder notificationId = new StringBuilder();
        notificationId.append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)));
        notificationId.append(String.format("%02d", calendar.get(Calendar.MINUTE)));
        notificationId.append(String.format("%02d", calendar.get(Calendar.SECOND)));
        notificationId.append(String.format("%03d", (calendar.get(Calendar.MILLISECOND) % 1000)));
        try {
            return Integer.valueOf(notificationId.toString());
        } catch (NumberFormatException e) {
            Logger.log(Tag.GENERAL, "Could not generate Notification ID.", e);
            return -1;
        }
    }
}
