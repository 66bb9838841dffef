package com.wellevik;

/**
 * Keys for manifest meta-data read by the SDK. Each key is the package prefix plus a suffix, for
 * example "com.wellevik.sdk_logs".
 */
public class Metadata {

    private static final String PREFIX = "com.wellevik";

    public static final String APPLICATION_KEY = PREFIX + ".application_key";
    public static final String LIMITED_API_KEY = PREFIX + ".limited_api_key";
    public static final String PROJECT_ID = PREFIX + ".project_id";

    public static final String DEBUG = PREFIX + ".debug";
    public static final String SDK_LOGS = PREFIX + ".sdk_logs";

    public static final String NOTIFICATION_CHANNEL = PREFIX + ".notification_channel";

}
