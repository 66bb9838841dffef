/*
 * Registers named properties that rules read, each computing its value live from the controller or
 * from device and package helpers, and combines rules with AND. onAttach fills the registry and
 * onDetach empties and nulls it, so getPropertyByName only works between those two calls. Version
 * strings become longs through stringToNumberVersion so that LongNumberRule can compare them with
 * ordinary numeric operators.
 */
package com.wellevik.rules;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.wellevik.AbstractModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.Channel;
import com.wellevik.utils.DeviceUtils;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Needed because the registry holds raw Property types whose value types differ from entry to
 * entry.
 */
@SuppressWarnings("unchecked")
public class RulesManager extends AbstractModuleManager {

    private static final Tag TAG = Tag.GENERAL;

    /**
     * Keys under which getPropertyByName looks up each property; a caller's text must match
     * exactly.
     */
    private static final String SUBSCRIBED_CHANNELS_PROPERTY = "subscribed_channels";
    private static final String ALIAS_PROPERTY = "alias";
    private static final String IDENTIFIER_PROPERTY = "identifier";
    private static final String LAST_UPDATED_DATE_PROPERTY = "last_updated_date";
    private static final String CURRENT_LOCATION_PROPERTY = "current_location";
    private static final String OS_VERSION_PROPERTY = "os_version";
    private static final String APP_VERSION_PROPERTY = "app_version";
    private static final String PMA_VERSION_PROPERTY = "pma_version";
    private static final String DEVICE_ID_PROPERTY = "device_id";
    private static final String DEVICE_MODEL_PROPERTY = "device_model";
    private static final String DEVICE_MANUFACTURER_PROPERTY = "device_manufacturer";
    private static final String TIMEZONE_PROPERTY = "timezone";
    private static final String LANGUAGE_PROPERTY = "language";
    private static final String REGISTRATION_DATE_PROPERTY = "registration_date";
    private static final String PUSH_OPT_IN_PROPERTY = "push_opt_in";
    private static final String BACKGROUND_OPT_IN_PROPERTY = "background_opt_in";
    private static final String NETWORK_PROPERTY = "network";
    private static final String LOCATION_OPT_IN_PROPERTY = "location_opt_in";

    /**
     * Created in onAttach and set to null in onDetach; a ConcurrentHashMap allows lookups from
     * several threads at once.
     */
    private Map<String, Property> mPropertyRegistry;

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        // A fresh map on each attach, so every reattach starts from the same eighteen properties.
        mPropertyRegistry =  new ConcurrentHashMap<>();
        mPropertyRegistry.put(SUBSCRIBED_CHANNELS_PROPERTY, new SubscribedChannelsProperty());
        mPropertyRegistry.put(ALIAS_PROPERTY, new AliasProperty());
        mPropertyRegistry.put(IDENTIFIER_PROPERTY, new IdentifierProperty());
        mPropertyRegistry.put(LAST_UPDATED_DATE_PROPERTY, new LastUpdatedDateProperty());
        mPropertyRegistry.put(CURRENT_LOCATION_PROPERTY, new CurrentLocationProperty());
        mPropertyRegistry.put(OS_VERSION_PROPERTY, new OsVersionProperty());
        mPropertyRegistry.put(APP_VERSION_PROPERTY, new AppVersionProperty());
        mPropertyRegistry.put(PMA_VERSION_PROPERTY, new PmaVersionProperty());
        mPropertyRegistry.put(DEVICE_ID_PROPERTY, new DeviceIdProperty());
        mPropertyRegistry.put(DEVICE_MODEL_PROPERTY, new DeviceModelProperty());
        mPropertyRegistry.put(DEVICE_MANUFACTURER_PROPERTY, new DeviceManufacturerProperty());
        mPropertyRegistry.put(TIMEZONE_PROPERTY, new TimezoneProperty());
        mPropertyRegistry.put(LANGUAGE_PROPERTY, new LanguageProperty());
        mPropertyRegistry.put(REGISTRATION_DATE_PROPERTY, new RegistrationDateProperty());
        mPropertyRegistry.put(PUSH_OPT_IN_PROPERTY, new PushOptInProperty());
        mPropertyRegistry.put(BACKGROUND_OPT_IN_PROPERTY, new BackgroundOptInProperty());
        mPropertyRegistry.put(NETWORK_PROPERTY, new NetworkProperty());
        mPropertyRegistry.put(LOCATION_OPT_IN_PROPERTY, new LocationOptInProperty());
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // Clearing and then nulling means any later getPropertyByName throws NullPointerException
        // until the next onAttach.
        mPropertyRegistry.clear();
        mPropertyRegistry = null;

        super.onDetach(controller);
    }

    /**
     * Logical AND over the list: it stops at the first rule that fails, and an empty list counts
     * as satisfied.
     */
    public boolean isRulesSatisfied(List<Rule> rules) {
        for (Rule rule : rules) {
            if (!rule.isSatisfied()) {
                return false;
            }
        }

        return true;
    }

    public Property getPropertyByName(String propertyName) {
        // Returns null for an unknown name, while a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return mPropertyRegistry.get(propertyName);
    }

    /**
     * Packs up to three dot-separated parts into four-digit fields: "1.2.3" becomes
     * "0001"+"0002"+"0003", which parses as 100020003.
     */
    private long stringToNumberVersion(String version) {
        // Null or empty input encodes as 0.
        if (TextUtils.isEmpty(version)) {
            return 0L;
        }

        final StringBuilder vBuff = new StringBuilder();
        final String[] vArgs = version.split("[.]");

        for (int i = 0; i < vArgs.length && i < 3; i++) {
            String vArg = vArgs[i];

            // Longer parts are cut to their first four characters so each field stays four wide;
            // for example, "12345" becomes "1234".
            if (vArg.length() > 4) {
                vArg = vArg.substring(0, 4);
            }

            // Left-pads the part with zeros to four characters, so an empty part becomes "0000".
            vBuff.append("0000".substring(vArg.length()));
            vBuff.append(vArg);
        }

        try {
            return Long.parseLong(vBuff.toString());
        } catch (NumberFormatException nfe) {
            Logger.w(TAG, "Could not parse string version [" + version + "].");
            return 0L;
        }
    }

    /**
     * Reverses the packing for three-part numbers: 100020003 gives major 100020003 / 100000000 =
     * 1, remainder 20003, vMinor (20003 - 3) / 10000 = 2 and vPatch 3, so the result is "1.2.3".
     */
    private String numberToStringVersion(long numberVersion) {
        // Zero, negative values and anything under 100000000, where major would be 0, all give an
        // empty string.
        if (numberVersion <= 0) {
            return "";
        }

        final long major = numberVersion / 100000000;

        if (major == 0) {
            return "";
        }

        final long remainder = numberVersion % 100000000;
        // Here minor holds the last field and is used only to strip that field from remainder
        // before dividing.
        final long minor = remainder % 10000;
        final long vMinor = (remainder - minor) / 10000;
        final long vPatch = numberVersion % 10000;

        return String.valueOf(major) + "." +
                String.valueOf(vMinor) + "." +
                String.valueOf(vPatch);
    }

    /**
     * Each property is an inner class so that getValue can reach getController(); values are
     * fetched on every call rather than cached.
     */
    private class SubscribedChannelsProperty implements Property<List<Channel>> {
        @Override
        public List<Channel> getValue() {
            return getController().getChannelManager().getSubscribedChannels();
        }
    }

    private class AliasProperty implements Property<String> {
        @Override
        public String getValue() {
            return getController().getDeviceManager().getAlias();
        }
    }

    private class IdentifierProperty implements Property<String> {
        @Override
        public String getValue() {
            return getController().getDeviceManager().getIdentifier();
        }
    }

    private class LastUpdatedDateProperty implements Property<Date> {
        @Override
        public Date getValue() {
            return getController().getDeviceManager().getLastUpdatedDate();
        }
    }

    private class CurrentLocationProperty implements Property<Location> {
        @Override
        public Location getValue() {
            return getController().getLocationManager().getLatestLocation();
        }
    }

    /**
     * The Android release string is packed with stringToNumberVersion so that numeric operators
     * apply to it.
     */
    private class OsVersionProperty implements Property<Long> {
        @Override
        public Long getValue() {
            final String osVersion = DeviceUtils.getAndroidVersionRelease();
            return stringToNumberVersion(osVersion);
        }
    }

    /**
     * The app version comes from the package info and is packed the same way, so an unparsable
     * name yields 0.
     */
    private class AppVersionProperty implements Property<Long> {
        @Override
        public Long getValue() {
            final Context context = getController().getApplicationContext();
            final String appVersion = PackageUtils.getAppVersion(context);
            return stringToNumberVersion(appVersion);
        }
    }

    /**
     * The version reported by the controller, packed the same way.
     */
    private class PmaVersionProperty implements Property<Long> {
        @Override
        public Long getValue() {
            final String pmaVersion = getController().getVersion();
            return stringToNumberVersion(pmaVersion);
        }
    }

    private class DeviceIdProperty implements Property<String> {
        @Override
        public String getValue() {
            return getController().getDeviceManager().getDeviceKey();
        }
    }

    /**
     * Model, manufacturer, timezone and language come from static DeviceUtils helpers and need no
     * controller.
     */
    private class DeviceModelProperty implements Property<String> {
        @Override
        public String getValue() {
            return DeviceUtils.getModel();
        }
    }

    private class DeviceManufacturerProperty implements Property<String> {
        @Override
        public String getValue() {
            return DeviceUtils.getManufacturer();
        }
    }

    private class TimezoneProperty implements Property<String> {
        @Override
        public String getValue() {
            return DeviceUtils.getTimeZone();
        }
    }

    private class LanguageProperty implements Property<String> {
        @Override
        public String getValue() {
            return DeviceUtils.getLocale();
        }
    }

    /**
     * Returns the current time on every call rather than a stored registration moment.
     */
    private class RegistrationDateProperty implements Property<Date> {
        @Override
        public Date getValue() {
            return new Date();
        }
    }

    /**
     * Queried from NotificationUtils on each call, so a change in settings shows up at the next
     * evaluation.
     */
    private class PushOptInProperty implements Property<Boolean> {
        @Override
        public Boolean getValue() {
            final Context context = getController().getApplicationContext();
            return NotificationUtils.isNotificationsEnabled(context);
        }
    }

    /**
     * A constant true, whatever the device state.
     */
    private class BackgroundOptInProperty implements Property<Boolean> {
        @Override
        public Boolean getValue() {
            return true;
        }
    }

    /**
     * The operator name is read through the application context on each call.
     */
    private class NetworkProperty implements Property<String> {
        @Override
        public String getValue() {
            final Context context = getController().getApplicationContext();
            return DeviceUtils.getNetworkOperatorName(context);
        }
    }

    /**
     * Reflects whether the location manager is tracking at the moment of the call.
     */
    private class LocationOptInProperty implements Property<Boolean> {
        @Override
        public Boolean getValue() {
            return getController().getLocationManager().isLocationTrackingEnabled();
        }
    }
}
