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
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        System.setProperty("local.server", server.baseUrl());
        System.out.println("replacement server: " + server.baseUrl());
        org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The intents of the last run that no activity of the app took (a browser, the store, a settings screen). */
    public static final List<Intent> handedToSystem = new ArrayList<>();

    /** Launches the app and follows it; returns the activities in the order they opened. */
    public static List<Activity> run(long settleMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), settleMillis);
    }

    /** Starts the app from the given intent (a link or a notification reaching it) and follows it. */
    public static List<Activity> run(Intent intent, long settleMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        handedToSystem.clear();
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < settleMillis) {
            if (intent != null) {
                ActivityController<? extends Activity> previous = opened.isEmpty() ? null : opened.get(opened.size() - 1);
                if (previous != null) screenshot(previous.get(), opened.size());
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                if (previous != null) {
                    previous.pause().stop();
                    if (previous.get().isFinishing()) previous.destroy();
                }
                opened.add(controller);
                activities.add(controller.get());
                System.out.println("opened: " + type.getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("handed to the system: " + intent);
                handedToSystem.add(intent);
                intent = null;
            }
        }
        screenshot(activities.get(activities.size() - 1), opened.size());
        return activities;
    }

    static void screenshot(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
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
