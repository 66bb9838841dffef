/*
 * Holds static state that the screens read and write directly, with no locking: the preference
 * handles set by initSharedPreferences, the category maps, and the drawer list that
 * setCategoriesMenu rebuilds. The session status, the rate counter, the analytics switch and the
 * pending campaign all live in the default SharedPreferences. checkPendingBranchObject returns
 * null until initSharedPreferences has run, while checkRate runs it itself. The URL helpers only
 * work on strings, except readJsonFromUrl, which blocks on network input.
 */
package gr.melmeria.melmeriaApp.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.melmeria.melmeriaApp.handlers.DataBaseHandler;
import gr.melmeria.melmeriaApp.models.CategoriesData;
import gr.melmeria.melmeriaApp.models.CategoryMenu;
import gr.melmeria.melmeriaApp.models.TagDetails;
import gr.melmeria.melmeriaApp.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State and helpers shared by the screens: the default shared preferences, the session status of
 * the screens, the category maps and the drawer menu, device and app details, the ad zones and
 * the analytics calls.
 */
public class GlobalConstants {

    public static boolean LOGENABLE = false;

    /** Key of the push choice; NBApplication reads it from the same default preferences. */
    public static final String RECEIVEPUSH = "receivePush";

    /** Launches of the home screen after which the rate dialog is offered, once. */
    private static final int RATE_AFTER_LAUNCHES = 10;

    /**
     * Both stay null until initSharedPreferences runs, so any user other than
     * checkPendingBranchObject and checkRate must call it first.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    /** Time of the last home refresh, see MainViewModel.checkRefreshTimer. */
    public static Date date = new Date();
    /** Cleared when a tap on the splash ad opens MainActivity, so the timed open does not run. */
    public static boolean launch = true;
    public static boolean processIsRunning = false;

    /**
     * Set from the pending campaign by checkPendingBranchObject, and left unchanged when the
     * stored JSON cannot be parsed.
     */
    public static String campaignName;
    public static String clickAction;

    /** Categories by id, by slug (the value is the id), those with a parent, and those in the menu. */
    public static HashMap<String, CategoriesData> hashCategories = new HashMap<>();
    public static HashMap<String, String> hashCategoriesSlug = new HashMap<>();
    public static HashMap<String, CategoriesData> hashCategoriesHasParent = new HashMap<>();
    public static HashMap<String, CategoriesData> hashCategoriesMenu = new HashMap<>();
    /** Tags seen in loaded articles, by id. */
    public static HashMap<String, TagDetails> hashTags = new HashMap<>();
    /** The drawer menu in the order it is shown. */
    public static List<CategoryMenu> categoriesInMenu = new ArrayList<>();

    /**
     * Fixed category ids of the app's own lists, with the type that MainActivity passes as
     * catType for them.
     */
    public enum CatID {
        /**
         * setCategoriesMenu gives a category the value of the entry whose id equals its own, and
         * categories with ids not listed here get a null type.
         */
        HOME(-1, "home"),
        FAMOUS(-2, "popular"),
        ROH(-3, "roh"),
        FAVORITES(-4, "favorites"),
        RECENT(-5, "recent"),
        NEWSPAPERS(-6, "newspapers"),
        NOTIFICATIONS(-7, "notifications"),
        RECOMMENDED(-8, "recommended"),
        IMPORTANT(-9, "important"),
        TRENDING(-11, "trending"),
        ZODIACS(28, "zwdia");

        private final int catID;
        private final String value;

        CatID(int catID, String value) {
            this.catID = catID;
            this.value = value;
        }

        public int getCatID() {
            return catID;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Points sharedPreferences and editor at the app's default preferences, the store that
     * NBApplication and SettingsScreen read too.
     */
    public static void initSharedPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The same store keeps its editor, so a put from another thread is not lost before its
        // commit.
        if (preferences != sharedPreferences) {
            sharedPreferences = preferences;
            editor = preferences.edit();
        }
    }

    /** Stores whether screen {@code index} (1 main, 2 splash, 3 settings) is in the foreground. */
    public static void setSessionStatus(int index, boolean status, Context context) {
        // apply writes in the background, but the new value is readable through getSessionStatus
        // at once, while the disk write may still be pending.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean("sessionStatus" + index, status).apply();
    }

    public static boolean getSessionStatus(int index, Context context) {
        // An index never stored reads as false, so a screen counts as not in the foreground.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("sessionStatus" + index, false);
    }

    /**
     * Builds the drawer menu from the categories: the order stored in the Categories table after
     * a drag comes first, the rest follow by their server order. Each fixed category gets its
     * CatID value as type.
     */
    public static void setCategoriesMenu(Context context, List<CategoriesData> categories) {
        final List<String> stored = new ArrayList<>();
        // The ids come back as strings in rowid order. A null cursor leaves the list empty, and
        // the sort then follows the server order alone.
        Cursor cursor = DataBaseHandler.Companion.getInstance(context).getATable("SELECT catID FROM Categories ORDER BY rowid");
        if (cursor != null) {
            while (cursor.moveToNext()) stored.add(cursor.getString(0));
            cursor.close();
        }
        List<CategoryMenu> menu = new ArrayList<>();
        for (CategoriesData category : categories) {
            String type = null;
            // There is no break, so the last matching entry wins, and a category with a null id
            // keeps a null type.
            for (CatID catID : CatID.values()) {
                if (category.getId() != null && catID.getCatID() == category.getId()) type = catID.getValue();
            }
            menu.add(new CategoryMenu(category, type, null));
        }
        // Collections.sort is stable, so items that tie on both keys keep their input order. For
        // example, stored ids 5 then 3 and categories 3, 5, 7 and 9 with orders 2, 1, null and 0
        // sort as 5, 3, 9, 7, because a null order counts as Integer.MAX_VALUE.
        Collections.sort(menu, (a, b) -> {
            int byStored = Integer.compare(storedIndex(stored, a), storedIndex(stored, b));
            if (byStored != 0) return byStored;
            Integer orderA = a.getCategoriesData().getOrder();
            Integer orderB = b.getCategoriesData().getOrder();
            return Integer.compare(orderA == null ? Integer.MAX_VALUE : orderA, orderB == null ? Integer.MAX_VALUE : orderB);
        });
        // The field gets a new list, so a caller still holding the earlier one keeps the earlier
        // menu.
        categoriesInMenu = menu;
    }

    private static int storedIndex(List<String> stored, CategoryMenu item) {
        // Every id absent from the stored order ranks at stored.size(), after all stored ones, so
        // the server order decides among those.
        int index = stored.indexOf(String.valueOf(item.getCategoriesData().getId()));
        return index < 0 ? stored.size() : index;
    }

    public static List<CategoryMenu> getCategoriesInMenu() {
        return categoriesInMenu;
    }

    /** The density bucket name (ldpi ... xxxhdpi, tvdpi). */
    public static String getDensity(Context context, boolean bucket) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // DENSITY_TV lies between medium and high, so it is tested first, or it would fall into
        // hdpi. Each later test takes the first bucket whose bound is not exceeded, so 280 dpi
        // gives xhdpi and 420 dpi gives xxhdpi.
        if (dpi == DisplayMetrics.DENSITY_TV) return "tvdpi";
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /** The installed version name. */
    public static String getAppVersion(Context context) {
        return com.wellevik.utils.PackageUtils.getAppVersion(context);
    }

    /** Device details as query parameters, appended to the analytics label of a failed ad. */
    public static String getDeviceInfo(Context context) {
        return "&device=" + Build.MANUFACTURER + " " + Build.MODEL + "&os=" + Build.VERSION.RELEASE
                + "&app_version=" + getAppVersion(context);
    }

    /** The ad unit of the list banners, the tablet one or the phone one. */
    public static String getAdZone(Context context, boolean tablet) {
        return tablet ? "YOUR_AD_UNIT_ID_BANNER_TABLET" : "YOUR_AD_UNIT_ID_BANNER";
    }

    /** The ad unit of the article page's top or bottom banner. */
    public static String getAdDetailsZone(Context context, boolean top) {
        return top ? "YOUR_AD_UNIT_ID_DETAILS_TOP" : "YOUR_AD_UNIT_ID_DETAILS_BOTTOM";
    }

    /**
     * With the Java system property local.server set (for example http://127.0.0.1:8089), the
     * same URL on that scheme, host and port; otherwise the URL itself.
     */
    public static String localServerUrl(String url) {
        String server = System.getProperty("local.server");
        if (server == null || server.isEmpty()) return url;
        URI uri = URI.create(url);
        // Trailing slashes are cut from the server so that the path's leading slash is not
        // doubled. The URL's scheme, host, port and fragment are dropped. For example, a URL with
        // path /a/b and query x=1 becomes the server followed by /a/b?x=1. A malformed URL makes
        // URI.create throw IllegalArgumentException.
        return server.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * The URL with the app's marker added: after "?" when it has no query yet, after "&" when it
     * has one, and before its fragment, if any.
     */
    public static String withMarker(String url) {
        int fragment = url.indexOf('#');
        String base = fragment < 0 ? url : url.substring(0, fragment);
        // Only the part before # is searched for ?, so a ? inside the fragment does not count. For
        // example, p?x=1#top becomes p?x=1&nb_mobile_app=1&device=mobile#top, and p becomes
        // p?nb_mobile_app=1&device=mobile.
        return base + (base.contains("?") ? "&" : "?") + "nb_mobile_app=1&device=mobile" + (fragment < 0 ? "" : url.substring(fragment));
    }

    /** Reads the body at the URL as one JSON object. Call it off the main thread. */
    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        // try-with-resources closes the stream both on success and when parsing throws.
        try (InputStream in = new URL(url).openStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) text.append(line).append('\n');
            // Line breaks become \n, which JSON treats as whitespace. An empty body, or one
            // holding an array, throws JSONException.
            return new JSONObject(text.toString());
        }
    }

    /**
     * The URL of a pending campaign, stored under "pendingBranch" as a JSON object with url,
     * campaign_name and click_action; sets campaignName and clickAction. Null when none is
     * pending.
     */
    public static String checkPendingBranchObject() {
        // Reading leaves the entry in place, so the same campaign comes back on every call until
        // pendingBranch is changed.
        String pending = sharedPreferences == null ? null : sharedPreferences.getString("pendingBranch", null);
        if (pending == null) return null;
        try {
            JSONObject branch = new JSONObject(pending);
            campaignName = branch.optString("campaign_name", null);
            clickAction = branch.optString("click_action", null);
            // optString with a null fallback returns null for a missing key, so a campaign without
            // a url reads the same as no campaign.
            return branch.optString("url", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Counts the launches of the home screen and, at the RATE_AFTER_LAUNCHES-th, offers once to
     * rate the app in the store (the web store page where no store app answers).
     */
    public static void checkRate(final Activity activity) {
        initSharedPreferences(activity);
        // The count keeps rising past RATE_AFTER_LAUNCHES, so the equality test below is true on
        // exactly one launch. If that launch is not a BaseActivity, no dialog is ever offered.
        int launches = sharedPreferences.getInt("rate_launches", 0) + 1;
        editor.putInt("rate_launches", launches);
        // commit writes synchronously, so the new count is on disk before the dialog shows.
        editor.commit();
        if (launches != RATE_AFTER_LAUNCHES || !(activity instanceof BaseActivity)) return;
        ((BaseActivity) activity).showDialog(null, "Σας αρέσει η εφαρμογή; Βαθμολογήστε την στο κατάστημα.",
                "Όχι τώρα", "Βαθμολογία", null, () -> {
                    String packageName = activity.getPackageName();
                    try {
                        // When no activity handles the market scheme, startActivity throws
                        // ActivityNotFoundException and the store's web page opens instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    // The Kotlin parameter has type () -> Unit, so a Java lambda passed to it must
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                }, true);
    }

    /** Reports a screen view, unless the user turned analytics off in the settings. */
    public static void analyticsSendView(Context context, String screenName) {
        if (!analyticsAllowed(context)) return;
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(context).logEvent("screen_view", params);
    }

    /** Reports an event of the category, unless the user turned analytics off in the settings. */
    public static void analyticsSendEvent(Context context, String category, String action, String label) {
        if (!analyticsAllowed(context)) return;
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        // The category becomes the event's name, and action and label become its parameters.
        FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }

    private static boolean analyticsAllowed(Context context) {
        // A missing storeAnalytics key counts as allowed, so events are sent until the user turns
        // them off.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("storeAnalytics", true);
    }
}
