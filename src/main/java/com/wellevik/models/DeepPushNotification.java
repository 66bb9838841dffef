/*
 * Extends a push notification with one link string, read through getLink.
 */
package com.wellevik.models;

public interface DeepPushNotification extends PushNotification {

    String getLink();

}
