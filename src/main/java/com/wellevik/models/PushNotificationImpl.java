/*
 * Holds every push notification field in a mutable field, with a setter beside each getter that
 * PushNotification requires. A caller fills the object step by step and then hands it out under
 * the read-only interface. The rich, web and deep-link variants extend this class and add only
 * their own URL or link. No setter checks its input, so null strings and any id are stored as
 * given.
 */
package com.wellevik.models;

import java.util.Date;

public class PushNotificationImpl implements PushNotification {

    /**
     * Stays 0 until setId is called.
     */
    private long mId;
    private String mSendingKey;
    private String mTitle;
    private String mMessage;
    /**
     * mIcon and mSound back getIconAlias and getSoundAlias; they hold alias strings, not loaded
     * resources.
     */
    private String mIcon;
    private String mSound;
    private String mLedColor;
    /**
     * The setter stores the given Date object and the getter returns that same object, so changing
     * it from outside changes this notification's date.
     */
    private Date mCreatedDate;
    /**
     * The three flags default to false, so a new object reads as not vibrating, unopened and not
     * silent until a setter changes them.
     */
    private boolean mHasVibration;
    private boolean mIsOpened;
    private boolean mIsSilent;
    private String mCustomData;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getSendingKey() {
        return mSendingKey;
    }

    public void setSendingKey(String sendingKey) {
        mSendingKey = sendingKey;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String getCustomData() {
        return mCustomData;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    @Override
    public String getIconAlias() {
        return mIcon;
    }

    public void setIconAlias(String icon) {
        mIcon = icon;
    }

    @Override
    public String getSoundAlias() {
        return mSound;
    }

    public void setSoundAlias(String sound) {
        mSound = sound;
    }

    @Override
    public boolean hasVibration() {
        return mHasVibration;
    }

    /**
     * Pairs with hasVibration rather than a getVibration method.
     */
    public void setVibration(boolean hasVibration) {
        mHasVibration = hasVibration;
    }

    @Override
    public String getLedColor() {
        return mLedColor;
    }

    public void setLedColor(String ledColor) {
        mLedColor = ledColor;
    }

    @Override
    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        mCreatedDate = createdDate;
    }

    @Override
    public boolean isOpened() {
        return mIsOpened;
    }

    public void setOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    @Override
    public boolean isSilent() {
        return mIsSilent;
    }

    public void setSilent(boolean silent) {
        mIsSilent = silent;
    }

}
