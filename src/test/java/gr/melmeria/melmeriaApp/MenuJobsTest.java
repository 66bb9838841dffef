/*
 * Drives the app from its launcher or a link intent through the splash into the home screen with
 * StartApp, then checks the drawer, search field, notification switch, deep links, push data and
 * ads against the test server's news data. The start helper keeps following while the last opened
 * activity is the splash, for up to fifteen seconds. The followed and peekNext helpers take the
 * next activity the app launched. Tests share the server's data and GlobalConstants, so a test
 * that changes the categories restores them in a finally block, and the SDK is uninitialized after
 * each test so the next one starts fresh.
 */
package gr.melmeria.melmeriaApp;

import static gr.melmeria.melmeriaApp.DetailsJobsTest.checkDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellevik.WelleVik;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gr.melmeria.melmeriaApp.ui.SplashActivity;
import gr.melmeria.melmeriaApp.utilities.GlobalConstants;

/** MainActivity's jobs A11, A12, A13, A15 and A16, each from the app's start. */
public class MenuJobsTest extends AppTestBase {

    /**
     * An article link used both as a view intent's data and inside push data; the app is expected
     * to append its mobile-app query parameters to it.
     */
    private static final String ARTICLE = "https://www.news-site.example/arthro/xionia-kryo-1002/";

    @After
    public void newProcess() {
        // The next test's app is a new process: the SDK starts again.
        if (WelleVik.isInitialized()) WelleVik.uninitialize();
    }

    /**
     * Starts the app from the intent and returns the activities that opened, following on while the
     * splash holds the start (a shown splash ad takes its seconds).
     */
    private static List<Activity> start(Intent intent) throws Exception {
        // The deadline bounds the loop below; if the splash is still last when it passes, the list
        // is returned as it is, and the cast in startMain then fails.
        long end = System.currentTimeMillis() + 15000;
        // The loop looks only at the last entry of each list returned, since that is the activity
        // currently in front.
        List<Activity> opened = StartApp.run(intent, 1500);
        while (opened.get(opened.size() - 1) instanceof SplashActivity && System.currentTimeMillis() < end) opened = StartApp.follow();
        return opened;
    }

    /** Goes on after a tap: the activity that the app opened. */
    private static Activity followed() throws Exception {
        List<Activity> opened = StartApp.follow();
        // The last entry is the most recently opened activity; an empty list would throw here
        // instead.
        return opened.get(opened.size() - 1);
    }

    private static MainActivity startMain() throws Exception {
        List<Activity> opened = start(launcher());
        // Casting the last opened activity makes the test fail when the start ends anywhere but
        // the home screen.
        return (MainActivity) opened.get(opened.size() - 1);
    }

    private static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent the package manager reports for this app, so the start goes
        // through the same entry as a tap on the icon.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The next activity the app started, waiting for it, left for StartApp to follow. */
    private static Intent peekNext() throws Exception {
        // Peeking leaves the intent queued, so StartApp.follow can still act on it afterwards.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Dialog dialogSaying(String message) throws Exception {
        // Waits for a showing dialog whose message view holds exactly this text, so an older or
        // different dialog does not satisfy it; the assertion fails if the wait gives up.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog(), R.id.dialogMessage))));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void a11_drawerItemsOpenTheirScreensAndTheDraggedOrderIsShownAtNextStart() throws Exception {
        MainActivity main = startMain();
        checkDrawer(main);
        main.findViewById(R.id.settings).performClick();
        // Each drawer tap is checked by the intent it started: the class for settings, a path
        // inside the url extra for contact and terms, and the category extra for recent.
        assertEquals(SettingsScreen.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.contact).performClick();
        assertTrue(started().getStringExtra("url").contains("/contact?"));
        main.findViewById(R.id.terms).performClick();
        assertTrue(started().getStringExtra("url").contains("/oroi-xrhshs?"));
        main.findViewById(R.id.recent).performClick();
        assertEquals("-5", started().getStringExtra("category"));

        // A second start builds a new home screen; its first three drawer rows must keep the order
        // left by checkDrawer, so the order has to persist between starts.
        assertEquals(List.of("Πολιτική", "Ειδήσεις", "Οικονομία"), names(rows(startMain())).subList(0, 3));
    }

    @Test
    public void a11_drawerWithUnlistedItemsAndAUrl() throws Exception {
        home();
        // Opens a MainActivity from a list intent for category 2 and hands it to the check shared
        // with DetailsJobsTest.
        DetailsJobsTest.checkDrawerWithUnlistedItemsAndAUrl(DetailsJobsTest.open(MainActivity.class, ListJobsTest.list("2", "ΠΟΛΙΤΙΚΗ", null)));
    }

    @Test
    public void a11_emptyMenuFetchesCategoriesAndAFailureOffersRetry() throws Exception {
        MainActivity main = startMain();
        // The server's news data is edited in place, so the original categories array is kept to
        // put back.
        JsonObject news = server.news().data();
        JsonArray categories = news.getAsJsonArray("categories");
        // Clearing the cached menu list as well as the server's categories makes the new screen
        // fetch, and that fetch comes back empty.
        GlobalConstants.categoriesInMenu = new ArrayList<>();
        news.add("categories", new JsonArray());
        try {
            // the logo opens a new home screen, whose drawer has no categories to show
            main.findViewById(R.id.logoTitle).performClick();
            MainActivity home = (MainActivity) followed();
            // The error dialog's mandatory button is the retry; until it is pressed, the drawer
            // has no rows.
            Dialog retry = dialogSaying(home.getString(R.string.error_message));
            assertTrue(rows(home).isEmpty());
            // Restoring the categories before the retry lets the second fetch succeed and fill
            // nine rows from the server's data.
            news.add("categories", categories);
            retry.findViewById(R.id.mandatoryButton).performClick();
            assertTrue(waitUntil(() -> rows(home).size() == 9));
        } finally {
            // Runs even when an assertion fails, so later tests see the full categories.
            news.add("categories", categories);
        }
    }

    @Test
    public void a12_searchActionOpensTheSearchPageAndClearEmptiesTheField() throws Exception {
        MainActivity main = startMain();
        EditText search = main.findViewById(R.id.search);
        search.setText("χιόνια");
        // Any text in the field makes the clear button visible.
        assertEquals(View.VISIBLE, main.searchClear.getVisibility());
        // Sends the keyboard's search action directly, as pressing search on the keyboard would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent page = started();
        assertEquals(DetailsPage.class.getName(), page.getComponent().getClassName());
        // The query is url-encoded and followed by the mobile-app parameters.
        assertEquals("https://www.melmeria.gr/search?q=" + Uri.encode("χιόνια") + "&nb_mobile_app=1&device=mobile", page.getStringExtra("url"));
        main.searchClear.performClick();
        assertEquals("", search.getText().toString());
        // Clearing hides the button as invisible, not gone, so the layout keeps its space.
        assertEquals(View.INVISIBLE, main.searchClear.getVisibility());
    }

    @Test
    public void a13_notificationsSwitchTurnsPushOffAndOnAndStoresTheChoice() throws Exception {
        MainActivity main = startMain();
        // Starting the home screen asks for the notification permission first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A registered device with a token shows that push is on before the switch is touched.
        assertTrue(waitUntil(() -> device() != null && device().token != null));

        menuItem(main, "Ειδοποιήσεις").performClick();
        // The drawer item starts a MainActivity with catType notifications; it is only peeked so
        // that followed can still open it.
        assertEquals("notifications", peekNext().getStringExtra("catType"));
        MainActivity screen = (MainActivity) followed();
        assertTrue(screen.notificationSwitchMaterial.isChecked());

        screen.notificationSwitchMaterial.setChecked(false);
        // Turning the switch off drops the device's token and stores receivePush as false; turning
        // it on registers a token again and stores true.
        assertTrue(waitUntil(() -> device().token == null));
        assertFalse(prefs().getBoolean("receivePush", true));
        screen.notificationSwitchMaterial.setChecked(true);
        assertTrue(waitUntil(() -> device().token != null));
        assertTrue(prefs().getBoolean("receivePush", false));

        // blocked by the system: the switch leads to the app's notification settings and stores nothing
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        screen.notificationSwitchMaterial.setChecked(false);
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(screen.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // receivePush stays true from the previous step, since a switch blocked by the system
        // stores nothing.
        assertTrue(prefs().getBoolean("receivePush", false));
    }

    @Test
    public void a15_linksReachingTheSplashOpenTheArticleOrTheStore() throws Exception {
        // A view intent aimed at the splash: the splash passes the link on to MainActivity as the
        // deep-link extra, and MainActivity then opens the article.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ARTICLE));
        view.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        List<Activity> opened = start(view);
        // Index 1 is the activity after the splash, and index 2 is the page it opened.
        assertEquals(ARTICLE, opened.get(1).getIntent().getStringExtra(MainActivity.EXTRA_DEEP_LINK_DATA));
        Activity page = opened.get(2);
        assertTrue(page instanceof DetailsPage);
        assertEquals(ARTICLE + "?nb_mobile_app=1&device=mobile", page.getIntent().getStringExtra("url"));

        // A store link inside the DL_BUNDLE extra is not opened in the app; it must reach
        // StartApp.handedToSystem as a view intent.
        Intent bundled = new Intent();
        bundled.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Bundle link = new Bundle();
        link.putString("url", "https://play.google.com/store/apps/details?id=gr.melmeria.melmeriaApp");
        bundled.putExtra("DL_BUNDLE", link);
        start(bundled);
        assertTrue(StartApp.handedToSystem.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && i.getDataString().equals(link.getString("url"))));
    }

    @Test
    public void a15_pushDataShowsItsDialogThenOpensTheArticle() throws Exception {
        Intent push = launcher();
        // Push data arrives as a JSON string in the com.parse.Data extra; its alert becomes the
        // dialog's message and its url the article to open.
        push.putExtra("com.parse.Data", "{\"alert\":\"Χιόνια και κρύο\",\"url\":\"" + ARTICLE + "?from=push\"}");
        start(push);
        dialogSaying("Χιόνια και κρύο").findViewById(R.id.mandatoryButton).performClick();
        Intent page = started();
        assertEquals(DetailsPage.class.getName(), page.getComponent().getClassName());
        // The mobile-app parameters are joined with an ampersand because the url already carries a
        // query.
        assertEquals(ARTICLE + "?from=push&nb_mobile_app=1&device=mobile", page.getStringExtra("url"));
    }

    @Test
    public void a16_bannerListAdsAndInterstitialLoad_aFailedBannerIsHiddenAndReported() throws Exception {
        MainActivity main = startMain();
        AdManagerAdView banner = banner(main);
        // On the first screen, with a network, the banner is visible and an interstitial is
        // loaded.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(main.getMAdManagerInterstitialAd());
        assertTrue(waitUntil(() -> main.myList.getAdapter() != null && main.myList.getAdapter().getCount() > 6));
        // The list adapter is wrapped for its header view, so the MainAdapter is unwrapped to read
        // its ads.
        assertFalse(((gr.melmeria.melmeriaApp.adapters.MainAdapter) ((android.widget.HeaderViewListAdapter) main.myList.getAdapter()).getWrappedAdapter()).getAds().isEmpty());

        // With no active network, the next screen's banner and interstitial fail to load.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        // Clearing the recorded hits leaves only the ones sent from the following screen.
        analytics.hits.clear();
        menuItem(main, "Πολιτική").performClick();
        MainActivity list = (MainActivity) followed();
        assertEquals(View.GONE, banner(list).getVisibility());
        assertNull(list.getMAdManagerInterstitialAd());
        // The failure is reported as a promo event with action ad_failed and a label that starts
        // with the ad unit id and error code 2.
        assertTrue(analytics.hits.stream().anyMatch(hit -> hit.first.equals("promo")
                && "ad_failed".equals(hit.second.getString("action"))
                && hit.second.getString("label").startsWith("adUnitId=" + banner(list).getAdUnitId() + "&error=2")));
    }

    private static AdManagerAdView banner(Activity activity) {
        // Returns the first AdManagerAdView among the direct children of content_frame, and fails
        // the test if there is none.
        LinearLayout frame = activity.findViewById(R.id.content_frame);
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof AdManagerAdView) return (AdManagerAdView) frame.getChildAt(i);
        throw new AssertionError("no banner");
    }
}
