/*
 * Adds a URL, fixed at construction, to the shared notification fields, which are filled through
 * the inherited setters; it has the same shape as the web variant.
 */
package com.wellevik.models;

public class RichPushNotificationImpl extends PushNotificationImpl implements RichPushNotification {

    private String mUrl;

    public RichPushNotificationImpl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

}
