package gr.melmeria.melmeriaApp;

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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevik.WelleVik;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PushApi;

import gr.melmeria.melmeriaApp.handlers.DataBaseHandler;
import gr.melmeria.melmeriaApp.ui.SplashActivity;
import gr.melmeria.melmeriaApp.utilities.GlobalConstants;

/** MainActivity's jobs A5, A11, A12, A13, A15 and A16, each from the app's start. */
public class MenuJobsTest extends AppTestBase {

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
        long end = System.currentTimeMillis() + 15000;
        List<Activity> opened = StartApp.run(intent, 1500);
        while (opened.get(opened.size() - 1) instanceof SplashActivity && System.currentTimeMillis() < end) opened = StartApp.follow();
        return opened;
    }

    /** Goes on after a tap: the activity that the app opened. */
    private static Activity followed() throws Exception {
        List<Activity> opened = StartApp.follow();
        return opened.get(opened.size() - 1);
    }

    private static MainActivity startMain() throws Exception {
        List<Activity> opened = start(launcher());
        return (MainActivity) opened.get(opened.size() - 1);
    }

    private static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The next activity the app started, waiting for it. */
    private static Intent next() throws Exception {
        peekNext();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, waiting for it, left for StartApp to follow. */
    private static Intent peekNext() throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The drawer's category rows, in the order shown. */
    private static List<TextView> menu(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.left_drawer_container);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView text = container.getChildAt(i).findViewById(R.id.catText);
            if (text != null) rows.add(text);
        }
        return rows;
    }

    private static List<String> menuNames(Activity activity) {
        List<String> names = new ArrayList<>();
        for (TextView row : menu(activity)) names.add(row.getText().toString());
        return names;
    }

    private static TextView menuRow(Activity activity, String name) {
        for (TextView row : menu(activity)) if (row.getText().toString().equals(name)) return row;
        throw new AssertionError("no menu row " + name);
    }

    /** Draws the window frame by frame, as the screen does, so animations (the drawer's slide) run. */
    private static boolean drawFramesUntil(Activity activity, java.util.function.BooleanSupplier condition) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        return waitUntil(() -> {
            root.draw(new Canvas(bitmap));
            return condition.getAsBoolean();
        });
    }

    private static Dialog dialogSaying(String message) throws Exception {
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString())));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void a5_splashAdStoredShownAtNextStartAndClearedWhenGone() throws Exception {
        startMain();
        assertTrue(waitUntil(() -> prefs().getString("splash", null) != null));
        assertTrue(prefs().getString("splash", null).contains("splash_winter"));
        assertTrue(prefs().getString("advertorial_json", "").contains("branch_campaigns"));
        File cache = new File(Environment.getExternalStorageDirectory(), "melmeria");
        assertTrue(waitUntil(() -> cache.list() != null && cache.list().length == 1));

        JsonObject ads = server.news().data().getAsJsonObject("advertisements");
        JsonElement splash = ads.remove("splash");
        try {
            List<Activity> opened = start(launcher());
            View splashView = opened.get(0).findViewById(R.id.splash);
            assertTrue(opened.get(0) instanceof SplashActivity);
            assertTrue(splashView.getBackground() instanceof BitmapDrawable);
            assertTrue(opened.get(opened.size() - 1) instanceof MainActivity);
            // the server has no splash ad now: the stored one and its image go
            assertTrue(waitUntil(() -> prefs().getString("splash", null) == null));
            assertEquals(0, cache.list().length);
        } finally {
            ads.add("splash", splash);
        }
    }

    @Test
    public void a11_menuIconOpensDrawerWhoseItemsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        View drawerMenu = main.findViewById(R.id.scroll_container);
        main.findViewById(R.id.imageView2).performClick();
        assertTrue(drawFramesUntil(main, () -> main.mDrawerLayout.isDrawerOpen(drawerMenu)));
        assertEquals(Arrays.asList("Ειδήσεις", "Πολιτική", "Οικονομία", "Αθλητισμός", "ΣΥΝΤΑΓΕΣ", "Ζώδια",
                "Δημοφιλή", "Trending", "Ειδοποιήσεις"), menuNames(main));

        menuRow(main, "Πολιτική").performClick();
        Intent category = peekNext();
        assertEquals(MainActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("category"));
        MainActivity list = (MainActivity) followed();
        assertEquals("πολιτική", ((TextView) list.findViewById(R.id.cat_title)).getText().toString());
        assertTrue(waitUntil(() -> list.myList.getAdapter() != null && list.myList.getAdapter().getCount() > 1));

        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingsScreen.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.contact).performClick();
        assertTrue(next().getStringExtra("url").contains("/contact?"));
        main.findViewById(R.id.terms).performClick();
        assertTrue(next().getStringExtra("url").contains("/oroi-xrhshs?"));
        main.findViewById(R.id.favourites).performClick();
        assertEquals("-4", next().getStringExtra("category"));
        main.findViewById(R.id.recent).performClick();
        assertEquals("-5", next().getStringExtra("category"));
    }

    @Test
    public void a11_draggedMenuOrderIsStoredAndShownAtNextStart() throws Exception {
        MainActivity main = startMain();
        ViewGroup container = main.findViewById(R.id.left_drawer_container);
        View first = null;
        for (int i = 0; first == null; i++)
            if (container.getChildAt(i).findViewById(R.id.catText) != null) first = container.getChildAt(i);
        View handle = first.findViewById(R.id.arrowContainer);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        int height = first.getHeight();
        long time = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            container.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y + step * height / 5f, 0));
            waitUntil(() -> !container.isLayoutRequested());
        }
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + 8 * height / 5f, 0));
        assertEquals("Πολιτική", menuNames(main).get(0));
        assertEquals("Ειδήσεις", menuNames(main).get(1));

        DataBaseHandler db = DataBaseHandler.Companion.getInstance(main);
        assertTrue(waitUntil(() -> {
            Cursor stored = db.getATable("SELECT catID FROM Categories ORDER BY rowid");
            boolean swapped = stored.moveToNext() && stored.getString(0).equals("2") && stored.moveToNext() && stored.getString(0).equals("1");
            stored.close();
            return swapped;
        }));

        MainActivity again = startMain();
        assertEquals(Arrays.asList("Πολιτική", "Ειδήσεις", "Οικονομία"), menuNames(again).subList(0, 3));
    }

    @Test
    public void a11_emptyMenuFetchesCategoriesAndAFailureOffersRetry() throws Exception {
        MainActivity main = startMain();
        JsonObject news = server.news().data();
        JsonArray categories = news.getAsJsonArray("categories");
        GlobalConstants.categoriesInMenu = new ArrayList<>();
        news.add("categories", new JsonArray());
        try {
            // the logo opens a new home screen, whose drawer has no categories to show
            main.findViewById(R.id.logoTitle).performClick();
            MainActivity home = (MainActivity) followed();
            Dialog retry = dialogSaying(home.getString(R.string.error_message));
            assertTrue(menu(home).isEmpty());
            news.add("categories", categories);
            retry.findViewById(R.id.mandatoryButton).performClick();
            assertTrue(waitUntil(() -> menu(home).size() == 9));
        } finally {
            news.add("categories", categories);
        }
    }

    @Test
    public void a12_searchActionOpensTheSearchPageAndClearEmptiesTheField() throws Exception {
        MainActivity main = startMain();
        EditText search = main.findViewById(R.id.search);
        search.setText("χιόνια");
        assertEquals(View.VISIBLE, main.searchClear.getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent page = next();
        assertEquals(DetailsPage.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.melmeria.gr/search?q=" + Uri.encode("χιόνια") + "&nb_mobile_app=1&device=mobile", page.getStringExtra("url"));
        main.searchClear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, main.searchClear.getVisibility());
    }

    @Test
    public void a13_notificationsSwitchTurnsPushOffAndOnAndStoresTheChoice() throws Exception {
        MainActivity main = startMain();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(waitUntil(() -> device() != null && device().token != null));

        menuRow(main, "Ειδοποιήσεις").performClick();
        assertEquals("notifications", peekNext().getStringExtra("catType"));
        MainActivity screen = (MainActivity) followed();
        assertEquals(View.VISIBLE, screen.notificationStateView.getVisibility());
        assertTrue(waitUntil(() -> screen.myList.getAdapter() != null && screen.myList.getAdapter().getCount() > 1));
        assertTrue(screen.notificationSwitchMaterial.isChecked());

        screen.notificationSwitchMaterial.setChecked(false);
        assertTrue(waitUntil(() -> device().token == null));
        assertFalse(prefs().getBoolean("receivePush", true));
        screen.notificationSwitchMaterial.setChecked(true);
        assertTrue(waitUntil(() -> device().token != null));
        assertTrue(prefs().getBoolean("receivePush", false));

        // blocked by the system: the switch leads to the app's notification settings and stores nothing
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        screen.notificationSwitchMaterial.setChecked(false);
        Intent settings = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(screen.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(prefs().getBoolean("receivePush", false));
    }

    @Test
    public void a15_linksReachingTheSplashOpenTheArticleOrTheStore() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ARTICLE));
        view.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        List<Activity> opened = start(view);
        assertEquals(ARTICLE, opened.get(1).getIntent().getStringExtra(MainActivity.EXTRA_DEEP_LINK_DATA));
        Activity page = opened.get(2);
        assertTrue(page instanceof DetailsPage);
        assertEquals(ARTICLE + "?nb_mobile_app=1&device=mobile", page.getIntent().getStringExtra("url"));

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
        push.putExtra("com.parse.Data", "{\"alert\":\"Χιόνια και κρύο\",\"url\":\"" + ARTICLE + "\"}");
        start(push);
        dialogSaying("Χιόνια και κρύο").findViewById(R.id.mandatoryButton).performClick();
        Intent page = next();
        assertEquals(DetailsPage.class.getName(), page.getComponent().getClassName());
        assertEquals(ARTICLE + "?nb_mobile_app=1&device=mobile", page.getStringExtra("url"));
    }

    @Test
    public void a16_bannerListAdsAndInterstitialLoad_aFailedBannerIsHiddenAndReported() throws Exception {
        MainActivity main = startMain();
        AdManagerAdView banner = banner(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(main.getMAdManagerInterstitialAd());
        assertTrue(waitUntil(() -> main.myList.getAdapter() != null && main.myList.getAdapter().getCount() > 6));
        assertFalse(((gr.melmeria.melmeriaApp.adapters.MainAdapter) ((android.widget.HeaderViewListAdapter) main.myList.getAdapter()).getWrappedAdapter()).getAds().isEmpty());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        analytics.hits.clear();
        menuRow(main, "Πολιτική").performClick();
        MainActivity list = (MainActivity) followed();
        assertEquals(View.GONE, banner(list).getVisibility());
        assertNull(list.getMAdManagerInterstitialAd());
        assertTrue(analytics.hits.stream().anyMatch(hit -> hit.first.equals("promo")
                && "ad_failed".equals(hit.second.getString("action"))
                && hit.second.getString("label").startsWith("adUnitId=" + banner(list).getAdUnitId() + "&error=2")));
    }

    private static PushApi.Device device() {
        return server.push().devices().get(WelleVik.getDeviceKey());
    }

    private static AdManagerAdView banner(Activity activity) {
        LinearLayout frame = activity.findViewById(R.id.content_frame);
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof AdManagerAdView) return (AdManagerAdView) frame.getChildAt(i);
        throw new AssertionError("no banner");
    }
}
