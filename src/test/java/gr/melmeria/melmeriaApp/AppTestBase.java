/*
 * Sets up and drives Robolectric runs of the app. A one-time class setup starts the replacement
 * server and points the local.server property at it. Subclasses then start the app through
 * launch() or home() and drive it by tapping views and polling. Every wait goes through waitUntil,
 * which alternates a real sleep with advancing the paused main looper, so answers from background
 * threads and delayed main-thread tasks both get to run. Activity starts are not run but queue on
 * the application shadow; home() drains that queue and started() pops from it. The drawer helpers
 * build on each other: openDrawer draws frames until the drawer is open, rows and menuItem find
 * category rows by their text, and dragDown replays a finger drag.
 */
package gr.melmeria.melmeriaApp;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.wellevik.WelleVik;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.PushApi;
import stubserver.ReplacementServer;

/**
 * The host's part for the app's tests: the replacement server on 127.0.0.1 with local.server
 * pointing at it, the app started from its manifest as StartApp starts it, and waiting on the main
 * looper while the app's background work runs; with the helpers that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    /**
     * Static and checked for null in startServer, so a class that runs after one which already
     * started the server reuses it instead of opening another.
     */
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = ReplacementServer.start(0);
        // Set on every class start, not only when the server is created, so the property is in
        // place even when the server was kept from an earlier class.
        System.setProperty("local.server", server.baseUrl());
    }

    /** Starts the app from its launcher and returns the activities that opened, the last one settled. */
    protected static List<Activity> launch() throws Exception {
        // StartApp.run takes a quiet time in milliseconds; home() passes a longer one because its
        // start-up waits on the server more.
        return StartApp.run(1500);
    }

    /** Runs the main looper, in step with the clock, until the condition holds or ten seconds pass. */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, so a condition that never holds makes the wait return
        // false instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // The sleep gives the server and background threads time to answer; idleFor then runs
            // the main-thread tasks due in the next 20 ms of the paused looper's clock. Without
            // it, results posted back to the main thread would never run and the condition could
            // not change.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** Starts the app and returns the home screen once its feed is shown, with no start left pending. */
    static MainActivity home() throws Exception {
        // Start-up waits on the server several times: a longer quiet time than launch()'s.
        List<Activity> opened = StartApp.run(5000);
        // The last opened activity must be the home screen; the cast fails if start-up ends on
        // another screen.
        MainActivity main = (MainActivity) opened.get(opened.size() - 1);
        // The feed counts as shown once a row with a tappable title exists. After that, the loop
        // drains every start recorded during start-up, so a later started() returns the intent a
        // test's own tap produced and not a leftover.
        assertTrue(waitUntil(() -> articleTitle(main.myList) != null));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return main;
    }

    /** The title of the list's first article row that answers a tap. */
    static View articleTitle(ListView list) {
        // Rows without a textTitle, or whose title ignores taps, are skipped; null while no such
        // row is attached, which is what callers poll on.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.textTitle);
            if (title != null && title.hasOnClickListeners()) return title;
        }
        return null;
    }

    /** The next activity the app asks to start, waiting for it; null if none comes. */
    static Intent started() throws InterruptedException {
        // A list because the lambda may only change effectively final locals; it never holds more
        // than one intent, since the wait stops as soon as one arrives.
        List<Intent> next = new ArrayList<>();
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) next.add(i);
            return !next.isEmpty();
        });
        // The wait's result is ignored: after ten seconds with no start this returns null, and a
        // caller reading the intent fails there.
        return next.isEmpty() ? null : next.get(0);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The push server's record of this device. */
    static PushApi.Device device() {
        // Looks the device up by the key the app's push client reports for this device.
        return server.push().devices().get(WelleVik.getDeviceKey());
    }

    /** Opens the drawer from the menu icon and returns its category rows, laid out. */
    static List<View> openDrawer(Activity screen) throws Exception {
        // imageView2 is the menu icon; its tap only starts the drawer opening.
        screen.findViewById(R.id.imageView2).performClick();
        View menu = screen.findViewById(R.id.scroll_container);
        // The screen draws frame by frame, so the drawer's slide runs.
        View root = screen.getWindow().getDecorView();
        // One window-sized bitmap is reused for every frame. Drawing the window into it moves the
        // drawer's slide forward, and the parent of scroll_container is the DrawerLayout whose
        // open state is polled.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(waitUntil(() -> {
            root.draw(new Canvas(frame));
            return ((DrawerLayout) menu.getParent()).isDrawerOpen(menu);
        }));
        return rows(screen);
    }

    /** The drawer's category rows, in the order shown. */
    static List<View> rows(Activity screen) {
        // Only children holding a catText count as rows, so other views in the container are left
        // out, and the list keeps the on-screen order.
        ViewGroup container = screen.findViewById(R.id.left_drawer_container);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).findViewById(R.id.catText) != null) rows.add(container.getChildAt(i));
        return rows;
    }

    static String rowName(View row) {
        return text(row, R.id.catText);
    }

    static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(rowName(row));
        return names;
    }

    /** The drawer item of the named category, to tap. */
    static View menuItem(Activity screen, String name) {
        // Returns the catText view of the first row whose name matches exactly; a missing name
        // fails at once rather than yielding null.
        for (View row : rows(screen)) if (rowName(row).equals(name)) return row.findViewById(R.id.catText);
        throw new AssertionError("no menu row " + name);
    }

    /** Drags a drawer row by its handle down past the next row, as a finger does. */
    static void dragDown(ViewGroup container, View row) throws Exception {
        View handle = row.findViewById(R.id.arrowContainer);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        container.getLocationInWindow(origin);
        // Coordinates are in the container's own space, since it receives the events: the handle's
        // window position minus the container's, plus half the handle, to hit its centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++) {
            // Six moves of 0.3 row heights each carry the finger 1.8 rows down; for example, a
            // 50-pixel row moves 15 pixels per step, to 90 in all. After each move the wait lets a
            // requested layout run, so the drag sees the rows as reordered so far.
            container.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * step, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() * 0.3f, 0));
            waitUntil(() -> !container.isLayoutRequested());
        }
        // Released at the same 1.8-row offset the last move reached, 100 ms after the down event.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.8f, 0));
    }
}
