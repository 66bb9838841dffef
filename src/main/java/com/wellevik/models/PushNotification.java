/*
 * Defines the read-only view of a push notification: id, sending key, title, message, custom data,
 * icon and sound aliases, vibration, LED color, creation date, and opened and silent flags.
 */
package com.wellevik.models;

import java.util.Date;

public interface PushNotification {
    final static String DEFAULT_SOUND = "default";

    long getId();

    String getSendingKey();

    String getTitle();

    String getMessage();

    String getCustomData();

    String getIconAlias();

    String getSoundAlias();

    boolean hasVibration();

    String getLedColor();

    Date getCreatedDate();

    boolean isOpened();

    boolean isSilent();

}
