/*
 * Extends a push notification with one URL string, read through getUrl.
 */
package com.wellevik.models;

public interface WebPushNotification extends PushNotification {

    String getUrl();

}
