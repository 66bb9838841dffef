/*
 * Runs the app inside Robolectric against a replacement server and follows it from its launcher
 * activity, as a phone would. main starts the server, puts its base URL in the local.server system
 * property, runs the start test through JUnit, then prints failures and the push devices the
 * server saw. run and follow are also called by other tests. follow opens each activity the app
 * addresses by class and lets real and looper time pass in 50 ms steps. It hands a finished
 * activity's result back to the activity that started it, and stops once nothing has happened for
 * the settling time. The static lists carry one session from run into later follow calls.
 */
package gr.melmeria.melmeriaApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ReplacementServer;

/**
 * The start: the host's part of a phone. It starts the replacement server, points the app at it
 * (local.server), launches the manifest's launcher activity in Robolectric, runs the main looper and
 * opens each activity the app starts until start-up settles, prints which activities opened and
 * saves a screenshot of each to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    public static void main(String[] args) throws Exception {
        ReplacementServer server = ReplacementServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // Set before the JUnit run, so the property is already in place when the app starts inside
        // the test.
        System.setProperty("local.server", server.baseUrl());
        System.out.println("replacement server: " + server.baseUrl());
        org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The push SDK's part of the start: the device registered, with push on.
        server.push().devices().forEach((key, device) -> System.out.println("push device: " + key + ", token " + device.token));
        server.stop();
        // The exit status is 0 only when every test passed, and 1 otherwise; the server is stopped
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Every activity as it comes to the front, including a caller that comes back after a result,
     * so an activity can appear twice; run and follow return copies of it.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /** Each activity started for a result, with the one that waits for it. */
    private static final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();

    /** The intents since the last run that no activity of the app took (a browser, the store, a settings screen). */
    public static final List<Intent> handedToSystem = new ArrayList<>();

    /** Launches the app and follows it; returns the activities in the order they opened. */
    public static List<Activity> run(long settleMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), settleMillis);
    }

    /** Starts the app from the given intent (a link or a notification reaching it) and follows it. */
    public static List<Activity> run(Intent intent, long settleMillis) throws Exception {
        // All session state is dropped first, so a new run starts with an empty back stack and no
        // intents handed to the system.
        opened.clear();
        activities.clear();
        callers.clear();
        handedToSystem.clear();
        return follow(intent, -1, settleMillis);
    }

    /** Goes on following the app, for example after a tap, until it settles again. */
    public static List<Activity> follow() throws Exception {
        return follow(null, -1, 1500);
    }

    private static List<Activity> follow(Intent intent, int requestCode, long settleMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        long began = quietSince;
        // Keeps going while an intent waits to be opened, while less than settleMillis has passed
        // since the last opening or return, or while coldSplash holds. With 8000 ms, a second
        // screen opening at 3 s keeps the loop running until about 11 s.
        while (intent != null || System.currentTimeMillis() - quietSince < settleMillis || coldSplash(began)) {
            if (intent != null) {
                ActivityController<? extends Activity> previous = opened.isEmpty() ? null : opened.get(opened.size() - 1);
                // The activity being left is captured before it is paused and stopped, numbered by
                // its one-based place in opened.
                if (previous != null) screenshot(previous.get(), opened.size());
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                if (previous != null) {
                    if (requestCode >= 0) callers.put(controller, previous);
                    previous.pause().stop();
                    // Only an activity that finished itself is destroyed; one still in the back
                    // stack stays stopped, so it can be brought back with a result.
                    if (previous.get().isFinishing()) previous.destroy();
                }
                opened.add(controller);
                activities.add(controller.get());
                System.out.println("opened: " + type.getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            // The real sleep lets background threads move on, and idleFor advances the main looper
            // by the same 50 ms, so posted and delayed work runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            intent = shadowOf(app).getNextStartedActivity();
            // The starting activity records a start for a result; the request code is used only
            // when that record holds the very same intent object as the app's next start, and is
            // otherwise -1.
            ShadowActivity.IntentForResult forResult = intent == null || opened.isEmpty() ? null
                    : shadowOf(opened.get(opened.size() - 1).get()).getNextStartedActivityForResult();
            requestCode = forResult != null && forResult.intent == intent ? forResult.requestCode : -1;
            // An intent without a component opens none of the app's activities; it is recorded,
            // and the loop goes on.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("handed to the system: " + intent);
                handedToSystem.add(intent);
                intent = null;
            }
            ActivityController<? extends Activity> top = opened.isEmpty() ? null : opened.get(opened.size() - 1);
            ActivityController<? extends Activity> caller = top == null ? null : callers.get(top);
            // With nothing new opened, a finishing top activity that has a caller returns to it:
            // the caller is restarted, receives the top's intent, result code and data, and moves
            // to the end of opened.
            if (intent == null && caller != null && top.get().isFinishing()) {
                // As Android does: the finished activity's result goes back to the one that waits for it.
                callers.remove(top);
                top.pause();
                caller.restart();
                shadowOf(caller.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                caller.resume();
                top.stop().destroy();
                opened.remove(caller);
                opened.add(caller);
                activities.add(caller.get());
                System.out.println("back to: " + caller.get().getClass().getSimpleName());
                quietSince = System.currentTimeMillis();
            }
        }
        // From here on coldSplash is false for the rest of the process, so only the first follow
        // can be held by a slow splash.
        warm = true;
        // Screenshots are otherwise taken only when an activity is left, so the activity finally
        // on top is captured here.
        screenshot(activities.get(activities.size() - 1), opened.size());
        return new ArrayList<>(activities);
    }

    private static boolean warm;

    /**
     * The process's first start loads and instruments its classes as it goes, which on a loaded
     * machine can hold the splash longer than the quiet time: it is followed on (up to a minute)
     * while the splash shows no dialog.
     */
    private static boolean coldSplash(long began) {
        Activity top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return !warm && top instanceof gr.melmeria.melmeriaApp.ui.SplashActivity && !top.isFinishing()
                && (dialog == null || !dialog.isShowing()) && System.currentTimeMillis() - began < 60000;
    }

    static void screenshot(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has no size, and a bitmap cannot have a zero
        // width or height, so nothing is saved.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names read like 2-MainActivity.png; a later run with the same number and class
        // overwrites the file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        List<Activity> activities = run(8000);
        System.out.println("settled on: " + activities.get(activities.size() - 1).getClass().getSimpleName());
    }
}
