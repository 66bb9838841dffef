/*
 * Adds a link, fixed at construction, to the shared push notification fields, which are filled
 * afterwards through the inherited setters.
 */
package com.wellevik.models;

public class DeepPushNotificationImpl extends PushNotificationImpl implements DeepPushNotification {

    private String mLink;

    public DeepPushNotificationImpl(String link) {
        mLink = link;
    }

    @Override
    public String getLink() {
        return mLink;
    }

}
