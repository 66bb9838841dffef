/*
 * Carries a push message as Gson reads it from JSON. It has three parts: a pma object with the
 * sending key, rich, web and deep-link targets and a silent flag; a user string; and a
 * notification object with title, body, icon, sound, vibration and color. Each field's JSON key
 * comes from its SerializedName, so renaming a Java field does not change the format. The outer
 * URL getters reach into pma and return null when it is absent. No setters exist, so values stay
 * as read or as passed to the constructors.
 */
package com.wellevik.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotificationPayload implements Serializable {

    /**
     * Null when the JSON has no "pma" object, which is why the URL getters below check it first.
     */
    @SerializedName("pma")
    private Pma mPma;

    @SerializedName("user")
    private String mUser;

    /**
     * Display fields under the "notification" key; null when that key is missing.
     */
    @SerializedName("notification")
    private Notification mNotification;

    public PushNotificationPayload(Pma pma, String user, Notification notification) {
        mPma = pma;
        mUser = user;
        mNotification = notification;
    }

    public Pma getPma() {
        return mPma;
    }

    public String getUser() {
        return mUser;
    }

    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Each part begins with a comma, and a null part prints as empty brackets. For example, user
     * "u1" with no pma or notification gives ",pma=[],user=[u1],notification=[]".
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append(",pma=[" + (getPma() != null ? getPma().toString() : "") + "]")
                .append(",user=[" + (getUser() != null ? getUser() : "") + "]")
                .append(",notification=[" + (getNotification() != null ? getNotification().toString() : "") + "]")
                .toString();
    }

    /**
     * Each of the three URL getters forwards to pma and returns null when pma is null, so callers
     * check only the returned string, not the nested object.
     */
    public String getRichPushUrl() {
        return mPma != null ? mPma.getRichPushUrl() : null;
    }

    public String getWebUrl() {
        return mPma != null ? mPma.getWebUrl() : null;
    }

    public String getDeepLink() {
        return mPma != null ? mPma.getDeepLink() : null;
    }

    /**
     * Metadata from the "pma" object: the sending key, the three target URLs and the silent flag.
     */
    public static class Pma {

        public static final String TYPE_INBOX = "inbox";

        @SerializedName("sending_key")
        private String mSendingKey;

        @SerializedName("rich_url")
        private String mRichPushUrl;

        @SerializedName("url")
        private String mWebUrl;

        @SerializedName("deep_link")
        private String mDeepLink;

        /**
         * A primitive, so it cannot be null; a missing "silent" key leaves it false.
         */
        @SerializedName("silent")
        private boolean mIsSilent;

        public Pma(String sendingKey, String richPushUrl, String webUrl, String deepLink, boolean isSilent) {
            mSendingKey = sendingKey;
            mRichPushUrl = richPushUrl;
            mWebUrl = webUrl;
            mDeepLink = deepLink;
            mIsSilent = isSilent;
        }

        /**
         * Gson uses this no-argument constructor when one exists, so the flag starts false and
         * only "silent": true in the JSON turns it on.
         */
        public Pma() {
            mIsSilent = false;
        }

        public String getSendingKey() {
            return mSendingKey;
        }

        public String getRichPushUrl() {
            return mRichPushUrl;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public String getDeepLink() {
            return mDeepLink;
        }

        public boolean isSilent() {
            return mIsSilent;
        }

        @Override
        public String toString() {
            // Unlike the outer toString, null fields print as the word null here, e.g.
            // "sendingKey=k1,rich_push_url=null,web_url=null,deep_link=null,silent=false".
            String sendingKey = "sendingKey=" + getSendingKey();
            String richPushUrl = ",rich_push_url=" + getRichPushUrl();
            String webUrl = ",web_url=" + getWebUrl();
            String deepLink = ",deep_link=" + getDeepLink();
            String silent = ",silent=" + isSilent();
            return sendingKey + richPushUrl + webUrl + deepLink + silent;
        }
    }

    /**
     * Display settings from the "notification" object. Keys absent from the JSON leave the strings
     * null and vibration false.
     */
    public static class Notification {

        @SerializedName("title")
        private String mTitle;

        @SerializedName("body")
        private String mBody;

        @SerializedName("icon")
        private String mIcon;

        @SerializedName("sound")
        private String mSound;

        @SerializedName("vibration")
        private boolean mHasVibration;

        /**
         * Kept as the raw string from the JSON; nothing here parses it into a color value.
         */
        @SerializedName("color")
        private String mColor;

        public Notification(String title, String body, String icon, String sound, boolean hasVibration, String color) {
            mTitle = title;
            mBody = body;
            mIcon = icon;
            mSound = sound;
            mHasVibration = hasVibration;
            mColor = color;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getSound() {
            return mSound;
        }

        public boolean hasVibration() {
            return mHasVibration;
        }

        public String getColor() {
            return mColor;
        }

        /**
         * Same format as Pma.toString: comma-joined name=value pairs, with null fields printed as
         * null.
         */
        @Override
        public String toString() {
            String title = "title=" + getTitle();
            String body = ",body=" + getBody();
            String icon = ",icon=" + getIcon();
            String sound = ",sound=" + getSound();
            String vibration = ",vibration=" + hasVibration();
            String color = ",color=" + getColor();
            return title + body + icon + sound + vibration + color;
        }
    }

}
