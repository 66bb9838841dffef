/*
 * Collects what is sent to register a device: platform, alias, identifier, timezone and locale,
 * hardware and network details, library and app versions, and the push opt-in and background
 * flags. The single constructor takes all twenty values in field order, Gson writes each field
 * under its SerializedName key, and toString prints the same values for logging. Getters and
 * setters only read and replace single fields; nothing validates or derives a value, so whatever
 * strings the caller passes are sent as they are.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRegistrationRequest implements Serializable {

    //<editor-fold desc="Fields">
    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("alias")
    private String mAlias;

    /**
     * Kept apart from alias and device id; each of the three has its own JSON key and constructor
     * argument.
     */
    @SerializedName("identifier")
    private String mIdentifier;

    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("locale")
    private String mLocale;

    @SerializedName("manufacturer")
    private String mManufacturer;

    @SerializedName("model")
    private String mModel;

    /**
     * A plain string like the other device details; under Gson's default settings a null value is
     * left out of the JSON.
     */
    @SerializedName("imei")
    private String mImei;

    @SerializedName("conncetion_wifi")
    private String mConnectionWifi;

    @SerializedName("connection_mobile")
    private String mConnectionMobile;

    @SerializedName("library_version")
    private String mLibraryVersion;

    /**
     * Held as strings rather than numbers or booleans, so the JSON carries these values quoted.
     */
    @SerializedName("app_installed")
    private String mAppInstalled;

    /**
     * Filled from the constructor's appVersionCode argument and sent under the app_version_int
     * key.
     */
    @SerializedName("app_version_int")
    private String mAppVersionInt;

    @SerializedName("app_version")
    private String mAppVersion;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("network_name")
    private String mNetworkName;

    @SerializedName("network_country_iso")
    private String mNetworkCountryIso;

    @SerializedName("os_version")
    private String mOsVersion;

    /**
     * Unlike the strings, these primitives can never be null, so both keys always appear in the
     * JSON as true or false.
     */
    @SerializedName("push_opt_in")
    private boolean mPushOptIn;

    @SerializedName("background_enabled")
    private boolean mBackgroundEnabled;
    //</editor-fold>

    //<editor-fold desc="Fields accessors">

    public DeviceRegistrationRequest(String platform, String alias, String identifier, String timezone, String locale, String manufacturer, String model, String imei, String connectionWifi, String connectionMobile, String libraryVersion, String appInstalled, String appVersionCode, String appVersion, String deviceId, String networkName, String networkCountryIso, String osVersion, boolean push_opt_in, boolean background_enabled) {
        // Each argument is copied into its field one to one, so a new field needs both a parameter
        // and an assignment here or it stays null.
        this.mPlatform = platform;
        this.mAlias = alias;
        this.mIdentifier = identifier;
        this.mTimezone = timezone;
        this.mLocale = locale;
        this.mManufacturer = manufacturer;
        this.mModel = model;
        this.mImei = imei;
        this.mConnectionWifi = connectionWifi;
        this.mConnectionMobile = connectionMobile;
        this.mLibraryVersion = libraryVersion;
        this.mAppInstalled = appInstalled;
        this.mAppVersionInt = appVersionCode;
        this.mAppVersion = appVersion;
        this.mDeviceId = deviceId;
        this.mNetworkName = networkName;
        this.mNetworkCountryIso = networkCountryIso;
        this.mOsVersion = osVersion;
        // The snake_case parameters land in the camel-case opt-in and background fields.
        this.mPushOptIn = push_opt_in;
        this.mBackgroundEnabled = background_enabled;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String mTimezone) {
        this.mTimezone = mTimezone;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String mLocale) {
        this.mLocale = mLocale;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String mManufacturer) {
        this.mManufacturer = mManufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String mImei) {
        this.mImei = mImei;
    }

    public String getConnectionWifi() {
        return mConnectionWifi;
    }

    public void setConnectionWifi(String mConnectionWifi) {
        this.mConnectionWifi = mConnectionWifi;
    }

    public String getConnectionMobile() {
        return mConnectionMobile;
    }

    public void setConnectionMobile(String mConnectionMobile) {
        this.mConnectionMobile = mConnectionMobile;
    }

    public String getLibraryVersion() {
        return mLibraryVersion;
    }

    public void setLibraryVersion(String mLibraryVersion) {
        this.mLibraryVersion = mLibraryVersion;
    }

    public String getAppInstalled() {
        return mAppInstalled;
    }

    public void setAppInstalled(String mAppInstalled) {
        this.mAppInstalled = mAppInstalled;
    }

    public String getAppVersionInt() {
        return mAppVersionInt;
    }

    public void setAppVersionInt(String appVersionInt) {
        this.mAppVersionInt = appVersionInt;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public void setNetworkName(String mNetworkName) {
        this.mNetworkName = mNetworkName;
    }

    public String getNetworkCountryIso() {
        return mNetworkCountryIso;
    }

    public void setNetworkCountryIso(String mNetworkCountryIso) {
        this.mNetworkCountryIso = mNetworkCountryIso;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String mOsVersion) {
        this.mOsVersion = mOsVersion;
    }

    public boolean isPushOptIn() {
        return mPushOptIn;
    }

    public void setPushOptIn(boolean mPushOptIn) {
        this.mPushOptIn = mPushOptIn;
    }

    public boolean isBackgroundEnabled() {
        return mBackgroundEnabled;
    }

    public void setBackgroundEnabled(boolean mBackgroundEnabled) {
        this.mBackgroundEnabled = mBackgroundEnabled;
    }
    //</editor-fold>

    @Override
    public String toString() {

        // Joins key=value pairs with commas through the getters; a null string prints as null, so
        // a request with no alias contains alias=null. The keys are written out here and not taken
        // from the SerializedName annotations.
        String result = "";

        result += "platform=" + getPlatform();
        result += ",alias=" + getAlias();
        result += ",identifier=" + getIdentifier();
        result += ",timezone=" + getTimezone();
        result += ",locale=" + getLocale();
        result += ",manufacturer=" + getManufacturer();
        result += ",model=" + getModel();
        result += ",imei=" + getImei();
        result += ",connection_wifi=" + getConnectionWifi();
        result += ",connection_mobile=" + getConnectionMobile();
        result += ",library_version=" + getLibraryVersion();
        result += ",app_installed=" + getAppInstalled();
        result += ",app_version_int=" + getAppVersionInt();
        result += ",app_version=" + getAppVersion();
        result += ",device_id=" + getDeviceId();
        result += ",network_name=" + getNetworkName();
        result += ",network_country_iso=" + getNetworkCountryIso();
        result += ",os_version=" + getOsVersion();
        // Booleans print as true or false, so the string ends with, for example,
        // background_enabled=false.
        result += ",push_opt_in=" + isPushOptIn();
        result += ",background_enabled=" + isBackgroundEnabled();

        return result;
    }
}
