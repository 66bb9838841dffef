package com.wellevik;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.PushNotification;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;
import com.wellevik.utils.PermissionUtils;

/**
 * Internal controller for handling local notifications.
 */
public class LocalNotificationsManager extends AbstractModuleManager {

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);
    }

    @Override
    public void onDetach(WelleVikController controller) {
        super.onDetach(controller);
    }

    /**
     * Displays an Android system notification.
     *
     * @param id           The notification id.
     * @param notification The <code>Notification</code>.
     */
    private void displayNotification(int id, Notification notification) {
        // Explicit check, so a null argument fails with a clear message before reaching the system
        // service.
        if (notification == null)
            throw new NullPointerException("Argument [notification] cannot be NULL.");

        // Get the notification manager.
        NotificationManager notificationManager = (NotificationManager) getController().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    public void removeNotification(int notificationId) {
        // Get the notification manager.
        NotificationManager notificationManager = (NotificationManager) getController().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Prepares then displays a local notification on the device.
     *
     * @param pushNotification The <code>PushNotification</code>.
     * @param openIntent       The <code>PendingIntent</code> that will fire when the user taps on notification.
     * @param closeIntent      The <code>PendingIntent</code> that will fire when the user taps on the 'clear all' button,
     *                         as well as some other dismissal cases.
     */
    public int displayPushNotification(PushNotification pushNotification, PendingIntent openIntent, PendingIntent closeIntent) {
        if (pushNotification == null)
            throw new NullPointerException("Argument [pushNotification] cannot be NULL.");

        if (openIntent == null)
            throw new NullPointerException("Argument [openIntent] cannot be NULL.");

        if (closeIntent == null)
            throw new NullPointerException("Argument [closeIntent] cannot be NULL.");

        Context context = getController().getApplicationContext();

        // Build the notification
        NotificationCompat.Builder notificationBuilder = getDefaultNotificationBuilder()
                .setAutoCancel(true)
                .setContentIntent(openIntent)
                .setDeleteIntent(closeIntent)
                .setContentTitle(pushNotification.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(pushNotification.getMessage()))
                .setContentText(pushNotification.getMessage());

        // Load the status bar icon
        int smallIcon = getPushNotificationManager().getStatusBarIcon();
        // 0 or below means no status bar icon was configured. The builder then keeps the
        // application icon set in getDefaultNotificationBuilder.
        if (smallIcon > 0)
            notificationBuilder.setSmallIcon(smallIcon);

        // Load the larger icon
        int largeIcon = getPushNotificationManager().getCustomIcon(pushNotification.getIconAlias());
        // If no custom icon is specified, use application icon
        if (largeIcon <= 0) {
            // A custom icon id of 0 or below falls back to the application icon id.
            largeIcon = getApplicationIconResourceId();
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        // If the push has a custom sound, use it
        if (!PushNotification.DEFAULT_SOUND.equalsIgnoreCase(pushNotification.getSoundAlias())) {
            Uri customSoundUri = getPushNotificationManager().getCustomSound(pushNotification.getSoundAlias());
            // An unresolved custom sound leaves the sound unset, so no default sound is added
            // either.
            if (customSoundUri != null)
                notificationBuilder.setSound(customSoundUri);
        }

        // If the notification specifies a vibration and application has the permission, vibrate
        if (pushNotification.hasVibration() && hasVibrationPermission()) {
            // This replaces the builder's defaults with vibrate only. The sound default is OR-ed
            // into the built notification later, so both survive.
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // Build the notification
        Notification notification = notificationBuilder.build();

        // Set the ledARBG
        if (!TextUtils.isEmpty(pushNotification.getLedColor())) {
            try {
                // parseColor throws on an unknown format. The catch logs it, and the notification
                // is still shown without lights.
                int color = Color.parseColor(pushNotification.getLedColor());

                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = color;
                // The LED blinks 500 ms on and 3000 ms off.
                notification.ledOnMS = 500;
                notification.ledOffMS = 3000;
            } catch (Exception ex) {
                Logger.log(Tag.PUSH, "Could not parse [" + pushNotification.getLedColor() + "] as color.", ex);
            }
        }

        // Set sound
        if (PushNotification.DEFAULT_SOUND.equalsIgnoreCase(pushNotification.getSoundAlias())) {
            // Added after build() so it combines with DEFAULT_VIBRATE instead of being replaced by
            // setDefaults.
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Display the notification
        int notificationId = NotificationUtils.generateNotificationId();
        displayNotification(notificationId, notification);

        return notificationId;
    }

    /**
     * Builds a NotificationCompat builder with default settings of the platform.
     * @return A <code>NotificationCompat</code> builder.
     */
    private NotificationCompat.Builder getDefaultNotificationBuilder() {
        Context context = getController().getApplicationContext();
        int smallIcon = getApplicationIconResourceId();
        // The id 0 means the application icon could not be resolved. The library logo is used
        // instead.
        if (smallIcon == 0)
            smallIcon = R.drawable.ic_pma_logo;


        String pmaChannelId = PackageUtils.getStringMetadata(getController().getApplicationContext(), Metadata.NOTIFICATION_CHANNEL);
        NotificationCompat.Builder builder;
        // Without the "com.wellevik.notification_channel" manifest metadata, the builder is
        // created with no channel id.
        if (TextUtils.isEmpty(pmaChannelId))
            builder = new NotificationCompat.Builder(context);
        else
            builder = new NotificationCompat.Builder(context, pmaChannelId);

        return builder.setSmallIcon(smallIcon);
    }

    /**
     * Gets the application icon resource ID.
     */
    private int getApplicationIconResourceId() {
        Context context = getController().getApplicationContext();

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // The lookup is for this application's own package. If the name is not found, it
            // resolves to 0 below.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        return applicationInfo != null ? applicationInfo.icon : 0;
    }

    // Private methods ======

    /**
     * Gets the <code>PushNotificationManager</code>.
     *
     * @return The <code>PushNotificationManager</code>.
     */
    private PushNotificationManagerImpl getPushNotificationManager() {
        return (PushNotificationManagerImpl) getController().getPushNotificationManager();
    }

    /**
     * Checks whether the current application has VIBRATE permission.
     */
    private boolean hasVibrationPermission() {
        return PermissionUtils.hasManifestPermission(getController().getApplicationContext(), Manifest.permission.VIBRATE);
    }
}
