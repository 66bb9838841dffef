/*
 * Adds a URL, set once in the constructor, to the shared notification fields; every other field is
 * filled through the setters inherited from PushNotificationImpl.
 */
package com.wellevik.models;

public class WebPushNotificationImpl extends PushNotificationImpl implements WebPushNotification {

    private String mUrl;

    public WebPushNotificationImpl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

}
