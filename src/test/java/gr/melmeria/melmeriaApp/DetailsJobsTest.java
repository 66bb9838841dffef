/*
 * Drives the article screen through the jobs named in the class comment. Each test starts the app
 * with home(), taps the first feed article, checks that the tap aims at DetailsPage, and builds
 * the page from that intent. The static check helpers accept any screen or controller that has the
 * drawer, search field and push handling, so another class can run the same assertions. Tests that
 * edit the replacement server's data or the app's global menu in place restore them in finally
 * blocks, because that state carries over to later tests. Stored results are read straight from
 * the app's database through column().
 */
package gr.melmeria.melmeriaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gr.melmeria.melmeriaApp.handlers.DataBaseHandler;
import gr.melmeria.melmeriaApp.models.CategoriesData;
import gr.melmeria.melmeriaApp.models.CategoryMenu;
import gr.melmeria.melmeriaApp.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs A10, A11, A12, A15 and A16 as they stand in DetailsPage, opened from a home feed row. The
 * drawer, search and push checks serve SettingsJobsTest too.
 */
public class DetailsJobsTest extends AppTestBase {

    /**
     * Article 1001 in this path is the id the page stores in Recent and Favorites. The URL is also
     * the base the intents and WebView loads are compared against, with the app's query marker
     * appended.
     */
    static final String ARTICLE = "https://www.news-site.example/arthro/1001/vouli-eklogikos-nomos";

    /** Taps the first article of the home feed and opens DetailsPage on the intent it sends. */
    static ActivityController<DetailsPage> openArticle() throws Exception {
        MainActivity main = home();
        articleTitle(main.myList).performClick();
        Intent intent = started();
        // Robolectric records starts without running them, so the intent is checked and then built
        // into an activity by hand.
        assertEquals(DetailsPage.class.getName(), intent.getComponent().getClassName());
        return open(DetailsPage.class, intent);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Reads the first column as strings. A null cursor yields an empty list instead of
        // failing, and the cursor is closed so repeated polling does not leave cursors open.
        Cursor cursor = DataBaseHandler.Companion.getInstance(RuntimeEnvironment.getApplication()).getATable(sql);
        while (cursor != null && cursor.moveToNext()) values.add(cursor.getString(0));
        if (cursor != null) cursor.close();
        return values;
    }

    /**
     * A11 on a screen with the drawer: the menu categories listed, the first dragged below the
     * second and the order stored, a row opening its list, favourites opening its screen.
     */
    static void checkDrawer(Activity screen) throws Exception {
        List<View> rows = openDrawer(screen);
        // The drawer must show exactly these nine names, in this order.
        assertEquals(List.of("Ειδήσεις", "Πολιτική", "Οικονομία", "Αθλητισμός", "ΣΥΝΤΑΓΕΣ", "Ζώδια", "Δημοφιλή", "Trending", "Ειδοποιήσεις"), names(rows));
        String first = rowName(rows.get(0));
        String second = rowName(rows.get(1));
        dragDown(screen.findViewById(R.id.left_drawer_container), rows.get(0));
        // The Categories table is polled until it holds one row per drawer row, since the new
        // order may be written after the drag returns. Its first two names must then be swapped:
        // Ειδήσεις, Πολιτική becomes Πολιτική, Ειδήσεις.
        assertTrue(waitUntil(() -> column("SELECT catName FROM Categories ORDER BY rowid").size() == rows.size()));
        List<String> stored = column("SELECT catName FROM Categories ORDER BY rowid");
        assertEquals(List.of(second, first), stored.subList(0, 2));

        menuItem(screen, "Πολιτική").performClick();
        Intent list = started();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        // A category row opens MainActivity with the category id as a string extra, 2 for this
        // row.
        assertEquals("2", list.getStringExtra("category"));

        screen.findViewById(R.id.favourites).performClick();
        Intent favourites = started();
        assertEquals(MainActivity.class.getName(), favourites.getComponent().getClassName());
        // Favourites also goes through MainActivity, carrying the id GlobalConstants gives the
        // FAVORITES entry, as a string.
        assertEquals(String.valueOf(gr.melmeria.melmeriaApp.utilities.GlobalConstants.CatID.FAVORITES.getCatID()), favourites.getStringExtra("category"));
    }

    /**
     * A11 on a screen with the drawer, its menu holding an unnamed item and a null one (which show
     * no row) before the others and a category with its own URL: the first row dragged below the
     * second is stored so, and the URL's row opens the URL with the marker in its query.
     */
    static void checkDrawerWithUnlistedItemsAndAUrl(ActivityController<? extends Activity> controller) throws Exception {
        // Kept so the finally block can put the global menu back. The copy gets an unnamed item at
        // index 0, a null at index 1, and a category with its own URL at the end.
        List<CategoryMenu> saved = GlobalConstants.categoriesInMenu;
        List<CategoryMenu> menu = new ArrayList<>(saved);
        menu.add(0, new CategoryMenu(new Gson().fromJson("{\"id\": 98, \"name\": \"\"}", CategoriesData.class), null, null));
        menu.add(1, null);
        menu.add(new CategoryMenu(new Gson().fromJson("{\"id\": 99, \"name\": \"Live\"}", CategoriesData.class), null, "https://www.melmeria.gr/live?day=1#top"));
        GlobalConstants.categoriesInMenu = menu;
        try {
            // Pausing and resuming lets the screen pick up the replaced menu before the drawer
            // opens.
            controller.pause().resume();
            Activity screen = controller.get();
            List<View> rows = openDrawer(screen);
            // Live, the last item added, must be the last row; neither the unnamed nor the null
            // item adds a row.
            assertEquals("Live", rowName(rows.get(rows.size() - 1)));
            String first = rowName(rows.get(0));
            String second = rowName(rows.get(1));
            dragDown(screen.findViewById(R.id.left_drawer_container), rows.get(0));
            // the unnamed item is stored too, the null one is not
            assertTrue(waitUntil(() -> column("SELECT catName FROM Categories ORDER BY rowid").size() == rows.size() + 1));
            // The table holds one entry more than there are rows. The unnamed item, stored with an
            // empty name, stays first, ahead of the swapped pair.
            assertEquals(List.of("", second, first), column("SELECT catName FROM Categories ORDER BY rowid").subList(0, 3));

            menuItem(screen, "Live").performClick();
            // The marker is joined to the existing day=1 query with an ampersand and placed before
            // the #top fragment.
            assertEquals("https://www.melmeria.gr/live?day=1&nb_mobile_app=1&device=mobile#top", started().getStringExtra("url"));
        } finally {
            GlobalConstants.categoriesInMenu = saved;
        }
    }

    /**
     * A12 on a screen with the drawer: typing shows the clear button, which empties the field;
     * the keyboard's search action opens DetailsPage on the search URL, which its WebView loads.
     */
    static DetailsPage checkSearch(Activity screen, String site) throws Exception {
        // Setting text makes the clear button visible, and tapping it empties the field. A real
        // query is then submitted through onEditorAction with the search action, as the keyboard
        // would.
        EditText search = screen.findViewById(R.id.search);
        View clear = screen.findViewById(R.id.search_clear);
        search.setText("x");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", search.getText().toString());
        search.setText("εκλογές 2027");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = started();
        assertEquals(DetailsPage.class.getName(), intent.getComponent().getClassName());
        // The query is UTF-8 percent-encoded, with the space as %20, and followed by the marker;
        // site varies with the caller.
        String url = site + "/search?q=%CE%B5%CE%BA%CE%BB%CE%BF%CE%B3%CE%AD%CF%82%202027&nb_mobile_app=1&device=mobile";
        assertEquals(url, intent.getStringExtra("url"));
        DetailsPage page = open(DetailsPage.class, intent).get();
        // The page must load the intent's URL exactly as given.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        return page;
    }

    /**
     * A15 on a screen: a push's com.parse.Data reaching it shows its dialog; its positive button
     * opens the article in DetailsPage (the marker joined to the link's query), or the store for a
     * store link.
     */
    static void checkPush(ActivityController<? extends Activity> controller) throws Exception {
        // newIntent delivers the push to the running screen. The com.parse.Data extra is a JSON
        // string carrying the alert text and a link.
        controller.newIntent(new Intent().putExtra("com.parse.Data", "{\"alert\":\"Νέος νόμος\",\"url\":\"" + ARTICLE + "?from=push\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Νέος νόμος", text(dialog, R.id.dialogMessage));
        // mandatoryButton is the dialog's positive button.
        dialog.findViewById(R.id.mandatoryButton).performClick();
        Intent article = started();
        assertEquals(DetailsPage.class.getName(), article.getComponent().getClassName());
        // The link already has from=push, so the marker follows with an ampersand; the alert text
        // becomes the articleTitle extra.
        assertEquals(ARTICLE + "?from=push&nb_mobile_app=1&device=mobile", article.getStringExtra("url"));
        assertEquals("Νέος νόμος", article.getStringExtra("articleTitle"));

        String store = "https://play.google.com/store/apps/details?id=gr.melmeria.melmeriaApp";
        // A store link does not open DetailsPage. It opens a plain ACTION_VIEW on the link,
        // unchanged and without the marker.
        controller.newIntent(new Intent().putExtra("com.parse.Data", "{\"alert\":\"Νέα έκδοση\",\"url\":\"" + store + "\"}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mandatoryButton).performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());
    }

    @Test
    public void a11_drawerOnArticlePage() throws Exception {
        checkDrawer(openArticle().get());
    }

    @Test
    public void a11_drawerWithUnlistedItemsAndAUrlOnArticlePage() throws Exception {
        checkDrawerWithUnlistedItemsAndAUrl(openArticle());
    }

    @Test
    public void a11_emptyMenuFetchesCategoriesAndAFailureOffersRetry() throws Exception {
        MainActivity main = home();
        articleTitle(main.myList).performClick();
        Intent intent = started();
        // The original categories array is kept. The app's menu is emptied and the server's
        // category list replaced with an empty one, so the page's fetch comes back with nothing.
        JsonObject news = server.news().data();
        com.google.gson.JsonArray categories = news.getAsJsonArray("categories");
        gr.melmeria.melmeriaApp.utilities.GlobalConstants.categoriesInMenu = new ArrayList<>();
        news.add("categories", new com.google.gson.JsonArray());
        try {
            DetailsPage page = open(DetailsPage.class, intent).get();
            // An empty category answer ends in the error dialog, with no drawer rows shown.
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog retry = ShadowDialog.getLatestDialog();
            assertEquals(page.getString(R.string.error_message), text(retry, R.id.dialogMessage));
            assertTrue(rows(page).isEmpty());
            // With the categories back on the server, retry refetches them and the drawer fills
            // with its nine rows.
            news.add("categories", categories);
            retry.findViewById(R.id.mandatoryButton).performClick();
            assertTrue(waitUntil(() -> rows(page).size() == 9));
        } finally {
            // Put back again in finally, in case an assertion failed before the retry.
            news.add("categories", categories);
        }
    }

    @Test
    public void a12_searchOnArticlePage() throws Exception {
        checkSearch(openArticle().get(), "https://www.melmeria.gr");
    }

    @Test
    public void a15_pushOnArticlePage() throws Exception {
        checkPush(openArticle());
    }

    @Test
    public void a16_bannersFollowTheDynamicConfiguration() throws Exception {
        // Edits the server's default config object in place; setting adtop to 0 turns the top
        // banner off while the bottom one stays.
        JsonObject config = server.news().data().getAsJsonObject("config").getAsJsonObject("default");
        try {
            config.addProperty("adtop", 0);
            DetailsPage page = openArticle().get();
            ViewGroup root = page.findViewById(R.id.root_view);
            // root_view holds the top banner at index 0 and the bottom one at index 2.
            AdManagerAdView top = (AdManagerAdView) root.getChildAt(0);
            AdManagerAdView bottom = (AdManagerAdView) root.getChildAt(2);
            assertEquals(View.GONE, top.getVisibility());
            assertEquals(View.VISIBLE, bottom.getVisibility());
        } finally {
            // Restored so later tests get the top banner again.
            config.addProperty("adtop", 1);
        }
    }

    @Test
    public void a16_aBannerThatFailsIsHiddenAndReported() throws Exception {
        MainActivity main = home();
        articleTitle(main.myList).performClick();
        Intent intent = started();
        // The article intent is taken while the network is up. Only then is the active network
        // removed, so both of the page's banners fail to load.
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        // Cleared so that only this page's events are counted.
        analytics.hits.clear();
        DetailsPage page = open(DetailsPage.class, intent).get();
        ViewGroup root = page.findViewById(R.id.root_view);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        List<String> failed = new ArrayList<>();
        // Each banner failure is logged as a promo event whose label starts with the ad unit and
        // the error: two failures, the top banner first, then the bottom one.
        for (android.util.Pair<String, android.os.Bundle> hit : analytics.hits)
            if (hit.first.equals("promo")) failed.add(hit.second.getString("label"));
        assertEquals(2, failed.size());
        assertTrue(failed.get(0).startsWith("adUnitId=YOUR_AD_UNIT_ID_DETAILS_TOP&error=2&device="));
        assertTrue(failed.get(1).startsWith("adUnitId=YOUR_AD_UNIT_ID_DETAILS_BOTTOM&error=NETWORK_ERROR&device="));
    }

    @Test
    public void a10_articlePage_loadsRecentFavouriteShareReloadNotificationsLinksAndSwipe() throws Exception {
        ActivityController<DetailsPage> controller = openArticle();
        DetailsPage page = controller.get();
        ShadowWebView web = shadowOf(page.webView);
        // The first load is the article URL, with the marker added as a new query.
        assertEquals(ARTICLE + "?nb_mobile_app=1&device=mobile", web.getLastLoadedUrl());

        // The page starts loading in the web engine: the visit goes to Recent.
        web.getWebViewClient().onPageStarted(page.webView, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(page.webView, web.getLastLoadedUrl());
        // Recent is written after the page callbacks, so the table is polled for the id 1001 taken
        // from the URL.
        assertTrue(waitUntil(() -> column("SELECT article_id FROM Recent").contains("1001")));

        // Save toggles: the first tap stores the id in Favorites and the second removes it.
        View save = page.findViewById(R.id.browser_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(List.of("1001"), column("SELECT article_id FROM Favorites"));
        save.performClick();
        assertTrue(column("SELECT article_id FROM Favorites").isEmpty());

        // A handler for ACTION_CHOOSER is registered so the share tap can resolve. The chooser
        // wraps the send intent, whose text ends with a newline and the article URL without the
        // marker.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        ResolveInfo system = new ResolveInfo();
        system.activityInfo = new android.content.pm.ActivityInfo();
        system.activityInfo.packageName = "android";
        system.activityInfo.name = "ChooserActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(chooser, system);
        page.findViewById(R.id.browser_share).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + ARTICLE));

        page.findViewById(R.id.browser_reload).performClick();
        // Reload reaches the WebView's reload exactly once.
        assertEquals(1, web.getReloadInvocations());

        page.findViewById(R.id.browser_notification).performClick();
        Intent notifications = started();
        assertEquals(MainActivity.class.getName(), notifications.getComponent().getClassName());
        // Notifications open MainActivity with category -7 and catType notifications, the same
        // pair ListJobsTest uses for that list.
        assertEquals("-7", notifications.getStringExtra("category"));
        assertEquals("notifications", notifications.getStringExtra("catType"));

        android.webkit.WebViewClient client = web.getWebViewClient();
        // Returning true means the app handles the link itself: a tag path opens the tag list, a
        // category path opens that category's list with its id and title, and a link off the site
        // opens an outside viewer.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.melmeria.gr/tag/ekloges/"));
        Intent tag = started();
        assertEquals("ekloges", tag.getStringExtra("tag"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.melmeria.gr/weekend"));
        assertEquals("140", started().getStringExtra("category"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.newsbeastdev.8web.gr/politiki?nb_mobile_app=1"));
        Intent category = started();
        assertEquals("2", category.getStringExtra("category"));
        assertEquals("ΠΟΛΙΤΙΚΉ", category.getStringExtra("title"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.example.org/page"));
        Intent outside = started();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/page", outside.getDataString());
        // A site link with a query gets the marker joined to it, and a committed URL without the
        // marker is loaded again with it, before its fragment.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.melmeria.gr/search?q=x&page=2"));
        assertEquals("https://www.melmeria.gr/search?q=x&page=2&nb_mobile_app=1&device=mobile", web.getLastLoadedUrl());
        client.doUpdateVisitedHistory(page.webView, "https://www.melmeria.gr/search?q=x&page=3#top", false);
        assertEquals("https://www.melmeria.gr/search?q=x&page=3&nb_mobile_app=1&device=mobile#top", web.getLastLoadedUrl());

        // A swipe from the left edge goes back.
        long time = SystemClock.uptimeMillis();
        // The down event at x 5 starts at the left edge. The moves to 100 and 200 and the release
        // at 300 travel far sideways with only 10 pixels of vertical drift, which the page takes
        // as back, so it finishes.
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 300, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, 305, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 200, 310, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 300, 310, 0));
        assertTrue(page.isFinishing());
    }
}
