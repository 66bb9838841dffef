package gr.melmeria.melmeriaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.JsonObject;

import gr.melmeria.melmeriaApp.handlers.DataBaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs A10, A11, A12, A15 and A16 as they stand in DetailsPage, opened from the home feed. */
public class DetailsJobsTest extends AppTestBase {

    static final String ARTICLE = "https://www.news-site.example/arthro/1001/vouli-eklogikos-nomos";

    /** The next activity the app asked to start. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app and returns the home screen once its feed is shown. */
    static MainActivity home() throws Exception {
        // Start-up waits on the server several times: a longer quiet time than launch()'s.
        List<Activity> opened = StartApp.run(5000);
        MainActivity main = (MainActivity) opened.get(opened.size() - 1);
        assertTrue(waitUntil(() -> articleTitle(main.myList) != null));
        while (started() != null) ;
        return main;
    }

    /** The title of the home feed's first article row that answers a tap. */
    static View articleTitle(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.textTitle);
            if (title != null && title.hasOnClickListeners()) return title;
        }
        return null;
    }

    /** Taps the first article of the home feed and opens DetailsPage on the intent it sends. */
    static ActivityController<DetailsPage> openArticle() throws Exception {
        MainActivity main = home();
        articleTitle(main.myList).performClick();
        Intent intent = started();
        assertEquals(DetailsPage.class.getName(), intent.getComponent().getClassName());
        return open(DetailsPage.class, intent);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        Cursor cursor = DataBaseHandler.Companion.getInstance(RuntimeEnvironment.getApplication()).getATable(sql);
        while (cursor != null && cursor.moveToNext()) values.add(cursor.getString(0));
        if (cursor != null) cursor.close();
        return values;
    }

    /** Drags the drawer row at index (a drag view of the container) down past the next one. */
    static void dragDown(ViewGroup container, View row) {
        View handle = row.findViewById(R.id.arrowContainer);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        container.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++)
            container.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * step, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() * 0.3f, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.8f, 0));
    }

    @Test
    public void a10_articlePage_loadsRecentFavouriteShareReloadNotificationsLinksAndSwipe() throws Exception {
        ActivityController<DetailsPage> controller = openArticle();
        DetailsPage page = controller.get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(ARTICLE + "?nb_mobile_app=1&device=mobile", web.getLastLoadedUrl());

        // The page starts loading in the web engine: the visit goes to Recent.
        web.getWebViewClient().onPageStarted(page.webView, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(page.webView, web.getLastLoadedUrl());
        assertTrue(waitUntil(() -> column("SELECT article_id FROM Recent").contains("1001")));

        View save = page.findViewById(R.id.browser_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(List.of("1001"), column("SELECT article_id FROM Favorites"));
        save.performClick();
        assertTrue(column("SELECT article_id FROM Favorites").isEmpty());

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
        assertEquals("Η Βουλή ψηφίζει σήμερα τον νέο εκλογικό νόμο", send.getStringExtra(Intent.EXTRA_SUBJECT));

        page.findViewById(R.id.browser_reload).performClick();
        assertEquals(1, web.getReloadInvocations());

        page.findViewById(R.id.browser_notification).performClick();
        Intent notifications = started();
        assertEquals(MainActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("-7", notifications.getStringExtra("category"));
        assertEquals("notifications", notifications.getStringExtra("catType"));

        android.webkit.WebViewClient client = web.getWebViewClient();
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

        // A swipe from the left edge goes back.
        long time = SystemClock.uptimeMillis();
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 300, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, 305, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 200, 310, 0));
        page.webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 300, 310, 0));
        assertTrue(page.isFinishing());
    }
}
