/*
 * Checks MainActivity's lists against the replacement server's news data: the home feed with its
 * row templates and ads, the alerts ticker and bubbles, category, tag, favourites and recent
 * lists, paging and refresh, and the retry dialog. open() builds a MainActivity from an intent and
 * polls until the adapter has rows or the empty-state header. adapter() unwraps the header
 * wrapper, so positions and ids come from MainAdapter itself. Most tests call home() first so
 * start-up has run before a list is built. Tests that add articles or categories to the server
 * data remove them in finally, since that data persists between tests.
 */
package gr.melmeria.melmeriaApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gr.melmeria.melmeriaApp.adapters.MainAdapter;
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler;
import gr.melmeria.melmeriaApp.models.ArticleData;
import gr.melmeria.melmeriaApp.utilities.GlobalConstants;

/** Jobs A6 to A9 and A17: the lists of MainActivity, from the app's start against the replacement server. */
public class ListJobsTest extends AppTestBase {

    /** Opens MainActivity on the intent and waits for its list (rows, or the empty-state header). */
    static MainActivity open(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait's result is not checked, so a list that never loads is still returned, and the
        // assertions that follow fail on it.
        waitUntil(() -> adapter(main) != null && (adapter(main).getCount() > 0 || main.myList.getHeaderViewsCount() > 0));
        return main;
    }

    /** A list's intent with the extras the drawer's items give. */
    static Intent list(String category, String title, String catType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra("category", category);
        i.putExtra("title", title);
        i.putExtra("catType", catType);
        return i;
    }

    static MainAdapter adapter(MainActivity main) {
        ListAdapter a = main.myList.getAdapter();
        // ListView wraps the adapter in a HeaderViewListAdapter once headers or footers exist.
        // Unwrapping keeps the positions free of header rows.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return (MainAdapter) a;
    }

    static List<Long> ids(MainActivity main) {
        List<Long> ids = new ArrayList<>();
        // Only the articles' ids, without the ad items the adapter places between them.
        for (ArticleData a : adapter(main).getArticles()) ids.add(a.getId());
        return ids;
    }

    static int textColor(View row) {
        return ((TextView) row.findViewById(R.id.textTitle)).getCurrentTextColor();
    }

    @Test
    public void homeFeedDrawsEveryTemplateAndTheListAds() throws Exception {
        MainActivity main = home();
        MainAdapter a = adapter(main);
        // Twelve articles in feed order. Adapter positions differ from these indexes because the
        // ads count as items.
        assertEquals(List.of(1001L, 1002L, 1003L, 1004L, 1005L, 1100L, 1006L, 1101L, 1007L, 1010L, 1011L, 1012L), ids(main));
        // the in-list ads after the sixth and the twelfth row
        assertEquals(MainAdapter.ItemType.AD, a.getItem(6).getType());
        // Index 13 is the second ad: twelve articles plus the first ad at 6 come before it.
        assertEquals(MainAdapter.ItemType.AD, a.getItem(13).getType());
        // Each view is built fresh at one adapter position: 0 to 5 are the first six articles, 8
        // is 1101 and 9 is 1007, skipping the ad at 6.
        View t1 = a.getView(0, null, main.myList), t0 = a.getView(1, null, main.myList), t2 = a.getView(2, null, main.myList),
                t15 = a.getView(4, null, main.myList), t20 = a.getView(5, null, main.myList), t21 = a.getView(8, null, main.myList),
                sign = a.getView(9, null, main.myList);
        // Each check reads a part that only that layout has: a related-news block with two items,
        // a category label, title colours, three tags, and no category label at position 9.
        assertEquals(View.VISIBLE, t1.findViewById(R.id.relevant_news_title).getVisibility());
        assertEquals(2, ((RecyclerView) t1.findViewById(R.id.related_recycler_view)).getAdapter().getItemCount());
        assertNotNull(t0.findViewById(R.id.textCat));
        assertEquals(Color.WHITE, textColor(t2));
        assertEquals(Color.parseColor("#FFEB3B"), textColor(t15));
        assertEquals(Color.parseColor("#2E7D32"), textColor(t20));
        assertEquals(3, ((RecyclerView) t21.findViewById(R.id.tags_recycler_view)).getAdapter().getItemCount());
        assertNull(sign.findViewById(R.id.textCat));
        assertNotNull(a.getView(3, null, main.myList).findViewById(R.id.textTitle));
    }

    @Test
    public void homeBubblesAndAlertsTicker() throws Exception {
        MainActivity main = home();
        // The ticker appears only after the alerts have loaded, so it is polled for.
        assertTrue(waitUntil(() -> main.alert.isShown()));
        assertEquals("Η Βουλή ψηφίζει σήμερα τον νέο εκλογικό νόμο", text(main, R.id.alert_text));
        // three alerts: the right arrow goes to the last and dims, the left one comes back
        main.findViewById(R.id.right_arrow).performClick();
        main.findViewById(R.id.right_arrow).performClick();
        assertEquals("Συνάντηση κορυφής για το κλίμα", text(main, R.id.alert_text));
        assertEquals(0.5f, main.findViewById(R.id.right_arrow).getAlpha(), 0f);
        main.findViewById(R.id.left_arrow).performClick();
        assertEquals("Χιόνια και κρύο τις επόμενες ημέρες", text(main, R.id.alert_text));
        main.findViewById(R.id.alert_text).performClick();
        // Tapping the alert text opens its article, with the marker appended.
        assertEquals("https://www.news-site.example/arthro/1002/xionia-kryo?nb_mobile_app=1&device=mobile", started().getStringExtra("url"));

        main.findViewById(R.id.bubble3).performClick();
        // bubble3 scrolls the list until position 2 is the first visible one and moves the
        // underline from bubble1 to bubble3.
        assertTrue(waitUntil(() -> main.myList.getFirstVisiblePosition() == 2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bubble_underline3).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bubble_underline1).getVisibility());

        // The roh bubble starts a new list with its own title; opening that intent gives a stream
        // whose first three ids match the feed's.
        main.findViewById(R.id.bubble_roh).performClick();
        Intent roh = started();
        assertEquals("Ροή ειδήσεων", roh.getStringExtra("title"));
        MainActivity stream = open(roh);
        assertEquals(List.of(1001L, 1002L, 1003L), ids(stream).subList(0, 3));
        assertEquals("Ροή ειδήσεων", text(stream, R.id.cat_title));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void homeFeedOnTablet() throws Exception {
        MainActivity main = home();
        // The sw600dp qualifier makes isTablet true, and that layout shows a fourth bubble with
        // its text.
        assertTrue(main.isTablet());
        assertTrue(waitUntil(() -> main.findViewById(R.id.bubble4).findViewById(R.id.bubble_text).isShown()));
        assertEquals("Μουσακάς με λαχανικά βήμα βήμα", text(main.findViewById(R.id.bubble4), R.id.bubble_text));
    }

    @Test
    public void categoryListsOfEachKindWithTheirTitles() throws Exception {
        home();
        // Each entry holds the category id, the title, the catType extra (null for a plain
        // category) and the first three ids expected.
        Object[][] kinds = {
                {"2", "Πολιτική", null, List.of(1001L, 1012L, 1013L)},
                {"-2", "Δημοφιλή", "popular", List.of(1002L, 1005L, 1001L)},
                {"-11", "Trending", "trending", List.of(1005L, 1003L, 1012L)},
                {"28", "Ζώδια", "zwdia", List.of(1007L, 1008L, 1009L)}};
        for (Object[] kind : kinds) {
            MainActivity list = open(list((String) kind[0], (String) kind[1], (String) kind[2]));
            assertEquals(kind[3], ids(list).subList(0, 3));
            assertTrue(list.findViewById(R.id.cat_title).isShown());
            assertEquals(kind[1], text(list, R.id.cat_title));
        }
        // The notifications list shows all four ids and its own state view, and hides the category
        // title bar.
        MainActivity notifications = open(list("-7", "Ειδοποιήσεις", "notifications"));
        assertEquals(List.of(1001L, 1003L, 1005L, 1012L), ids(notifications));
        assertTrue(notifications.findViewById(R.id.notifications_state).isShown());
        assertFalse(notifications.findViewById(R.id.category_title_layout).isShown());
    }

    @Test
    public void categoryPagesToItsLastPageAndRefreshes() throws Exception {
        JsonArray articles = server.news().data().getAsJsonArray("articles");
        List<JsonElement> added = new ArrayList<>();
        try {
            home();
            // Makes 21 copies of the second article in category 4, each a minute older than the
            // one before. 20 go on the server now; the 21st, id 5020, is kept only at the front of
            // added for the refresh step.
            for (int n = 0; n <= 20; n++) {
                JsonObject a = articles.get(1).getAsJsonObject().deepCopy();
                a.addProperty("id", 5000 + n);
                a.addProperty("catid", 4);
                a.addProperty("pubDate", 1797000000 - n * 60);
                a.remove("alert");
                if (n < 20) {
                    articles.add(a);
                    added.add(a);
                } else {
                    added.add(0, a);
                }
            }
            MainActivity list = open(list("4", "Αθλητισμός", null));
            // The first page holds 20 articles, and a footer stands for the page still to come.
            assertEquals(20, ids(list).size());
            assertEquals(1, list.myList.getFooterViewsCount());
            // the end of the list (its rows count ads and the footer too) asks for the second, last page of two articles: they are added and the footer goes
            list.myList.setSelection(list.myList.getCount() - 1);
            assertTrue(waitUntil(() -> ids(list).size() == 22));
            // A set of the same size shows that no article was added twice when the page arrived.
            assertEquals(22, new java.util.HashSet<>(ids(list)).size());
            assertEquals(0, list.myList.getFooterViewsCount());

            // a new article on the server, then pull-to-refresh: the list starts again from page one
            articles.add(added.get(0));
            ((JsonObject) added.get(0)).addProperty("pubDate", 1799000000);
            // The list is scrolled up and the spinner shown before onRefresh, as a pull would do.
            // 5020's pubDate of 1799000000 is newer than every copy, so it must come first, and
            // the list returns to one page of 20.
            list.myList.setSelection(0);
            list.showSwipeProgress();
            list.onRefresh();
            assertTrue(waitUntil(() -> !ids(list).isEmpty() && ids(list).get(0) == 5020L));
            assertEquals(20, ids(list).size());
        } finally {
            // Removes every copy, 5020 included, so later tests see the original articles.
            for (JsonElement a : added) articles.remove(a);
        }
    }

    @Test
    public void relatedDividersPagingWhileRefreshingAndHoursWithoutATime() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A reused row holder shows its divider again when it shows a row before the last.
        List<gr.melmeria.melmeriaApp.models.ArticleTagDetails> related = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            related.add(new com.google.gson.Gson().fromJson("{\"title\": \"Σχετικό " + i + "\"}", gr.melmeria.melmeriaApp.models.ArticleTagDetails.class));
        // Binding position 2, the last of three, hides the divider. Binding position 0 into the
        // same holder must show it again, rather than keep the earlier visibility.
        gr.melmeria.melmeriaApp.adapters.RelatedAdapter relatedAdapter = new gr.melmeria.melmeriaApp.adapters.RelatedAdapter(related, item -> kotlin.Unit.INSTANCE);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(app));
        gr.melmeria.melmeriaApp.adapters.RelatedAdapter.MyViewHolder holder = relatedAdapter.onCreateViewHolder(list, 0);
        relatedAdapter.onBindViewHolder(holder, 2);
        assertEquals(View.INVISIBLE, holder.getLine().getVisibility());
        relatedAdapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.getLine().getVisibility());

        // While refreshing, scrolling asks for the next page once, not on every callback.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = new androidx.swiperefreshlayout.widget.SwipeRefreshLayout(app);
        swipe.setRefreshing(true);
        int[] loads = new int[1];
        // The subclass only counts onLoadMore calls. Three identical onScroll calls (first 0, 10
        // visible, 20 in total) made while refreshing must produce a single load.
        gr.melmeria.melmeriaApp.listeners.EndlessScrollListener scroll = new gr.melmeria.melmeriaApp.listeners.EndlessScrollListener(swipe) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loads[0]++;
            }
        };
        for (int i = 0; i < 3; i++) scroll.onScroll(null, 0, 10, 20);
        assertEquals(1, loads[0]);

        // A date without a time part has no hour.
        assertEquals("", gr.melmeria.melmeriaApp.util.FormatUtils.INSTANCE.formattedHour("2027-01-15"));
    }

    @Test
    public void tagList() throws Exception {
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("tag", "ekloges");
        MainActivity list = open(intent);
        // The tag extra alone selects the list; no category is given.
        assertEquals(List.of(1001L, 1012L, 1013L), ids(list));
    }

    @Test
    public void favouritesFromTheDatabaseAndSwipeToDelete() throws Exception {
        MainActivity main = home();
        DataBaseHandler db = DataBaseHandler.Companion.getInstance(main);
        // Two favourites are inserted straight into the database; the list shows the later insert
        // first, 1005 before 1003.
        db.insertArticleToFav("1003", null);
        db.insertArticleToFav("1005", null);
        main.findViewById(R.id.favourites).performClick();
        MainActivity favs = open(started());
        assertTrue(waitUntil(() -> ids(favs).size() == 2));
        assertEquals(List.of(1005L, 1003L), ids(favs));
        // Child 0 is the header with the delete hint, so the articles start at child 1.
        assertEquals(main.getString(R.string.deleteArticleInfo), text(favs.myList.getChildAt(0), R.id.textTitle));

        // a sideways swipe over the header's hint deletes nothing; over the first article's row it deletes that one
        for (int index = 0; index < 2; index++) {
            // Each swipe runs across the row's centre line from x 10 in 40-pixel moves and is
            // released 5 pixels from the right edge. The first pass covers the header, which
            // deletes nothing; the second covers 1005.
            View row = favs.myList.getChildAt(index);
            float y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            favs.myList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int x = 40; x < favs.myList.getWidth(); x += 40)
                favs.myList.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
            favs.myList.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, favs.myList.getWidth() - 5, y, 0));
            // A second of looper time lets the removal finish before the next swipe finds its row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(waitUntil(() -> ids(favs).size() == 1));
        assertEquals(List.of(1003L), ids(favs));
        // The swipe must remove the row from the database, not only from the list.
        assertEquals(1, db.getRowsCount("Favorites"));
        assertFalse(db.isArticleInTable("Favorites", "1005"));
    }

    @Test
    public void emptyFavouritesShowTheirHeader() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.favourites).performClick();
        MainActivity favs = open(started());
        // With no favourites the adapter is empty and there is no footer, but position 0 of the
        // wrapped list is the header with the add hint.
        assertEquals(0, adapter(favs).getCount());
        assertEquals(0, favs.myList.getFooterViewsCount());
        assertEquals(main.getString(R.string.addArticleInfo), text(favs.myList.getAdapter().getView(0, null, favs.myList), R.id.textTitle));
    }

    @Test
    public void recentFromTheDatabase() throws Exception {
        MainActivity main = home();
        DataBaseHandler.Companion.getInstance(main).insertArticleToRec("1002", null);
        DataBaseHandler.Companion.getInstance(main).insertArticleToRec("1010", null);
        main.findViewById(R.id.recent).performClick();
        MainActivity recent = open(started());
        assertTrue(waitUntil(() -> ids(recent).size() == 2));
        assertEquals(List.of(1002L, 1010L), ids(recent));
    }

    @Test
    public void returningHomeBackAndAfterTenMinutes() throws Exception {
        MainActivity main = home();
        MainActivity list = open(list("2", "Πολιτική", null));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
        // After back, a backup copy of the database must exist in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "devstudio/backUp_melmeria.sqlite").exists());

        main.findViewById(R.id.logoTitle).performClick();
        Intent logo = started();
        assertEquals(MainActivity.class.getName(), logo.getComponent().getClassName());
        // The logo restarts home with exactly CLEAR_TOP and NEW_TASK, and the old home finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, logo.getFlags());
        assertTrue(main.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logo).setup();
        MainActivity first = controller.get();
        assertTrue(waitUntil(() -> adapter(first) != null));
        // back on the home screen ten minutes after its last load: it is built and loaded again
        GlobalConstants.date = new Date(System.currentTimeMillis() - 11 * 60 * 1000);
        controller.pause().resume();
        assertTrue(waitUntil(() -> controller.get() != first && adapter(controller.get()) != null));
        // The rebuilt home loads the full twelve-article feed again.
        assertEquals(12, ids(controller.get()).size());
    }

    @Test
    public void aFailedListOffersRetry() throws Exception {
        home();
        // Category 77 is absent from the server data, so its list load fails and the error dialog
        // appears.
        MainActivity list = Robolectric.buildActivity(MainActivity.class, list("77", "Νέα", null)).setup().get();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.error_message), text(dialog, R.id.dialogMessage));
        // the category appears on the server; retry loads it
        JsonObject cat = server.news().data().getAsJsonArray("categories").get(1).getAsJsonObject().deepCopy();
        cat.addProperty("id", 77);
        cat.addProperty("slug", "nea");
        JsonObject article = server.news().data().getAsJsonArray("articles").get(1).getAsJsonObject().deepCopy();
        article.addProperty("id", 7700);
        article.addProperty("catid", 77);
        server.news().data().getAsJsonArray("categories").add(cat);
        server.news().data().getAsJsonArray("articles").add(article);
        try {
            dialog.findViewById(R.id.mandatoryButton).performClick();
            assertTrue(waitUntil(() -> adapter(list) != null && adapter(list).getCount() > 0));
            // Only the new article is listed.
            assertEquals(List.of(7700L), ids(list));
        } finally {
            // Removed so later tests do not see category 77.
            server.news().data().getAsJsonArray("categories").remove(cat);
            server.news().data().getAsJsonArray("articles").remove(article);
        }
    }
}
