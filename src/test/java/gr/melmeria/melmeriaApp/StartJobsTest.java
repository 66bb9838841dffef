/*
 * Tests the app's start against the replacement server that AppTestBase shares. Each test edits
 * the server's news data (the config default, versions, categories, the splash ad), launches or
 * builds SplashActivity by hand, and checks which activities open, which dialogs show and what
 * gets stored. Before each test the data is deep-copied. After it, every saved top-level entry is
 * put back and the push SDK is uninitialized, so one test's changes never reach the next. launchTo
 * and followTo wrap StartApp.follow for starts that need more than one settling time.
 */
package gr.melmeria.melmeriaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevik.WelleVik;

import gr.melmeria.melmeriaApp.ui.SplashActivity;
import gr.melmeria.melmeriaApp.utilities.GlobalConstants;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A1 to A5: the app's start, from NBApplication and the launcher SplashActivity to the home feed. */
public class StartJobsTest extends AppTestBase {

    private JsonObject saved;

    @Before
    public void keepData() {
        // A deep copy is needed because tests change nested objects such as versions and
        // advertisements in place.
        saved = server.news().data().deepCopy();
    }

    @After
    public void restoreData() {
        // Each saved top-level entry replaces the current one, which also brings back entries a
        // test removed, such as categories or the splash ad.
        saved.entrySet().forEach(e -> server.news().data().add(e.getKey(), e.getValue()));
        // A new process starts with these again.
        if (WelleVik.isInitialized()) WelleVik.uninitialize();
    }

    @Test
    public void a1_startSetsPushUpAndOpensTheHomeFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        config("{\"mode\": 0, \"url\": \"\", \"cpt\": \"\", \"adtop\": 0, \"adbottom\": 1}");
        // A category with id 7 is added, so the menu map can be seen to come from the server; its
        // key is the id as a string.
        server.news().data().getAsJsonArray("categories").add(JsonParser.parseString(
                "{\"id\": 7, \"name\": \"Υγεία\", \"slug\": \"ygeia\", \"parent\": 0, \"color\": \"#00695C\", \"useInMenu\": true, \"ordr\": 11}"));

        List<Activity> opened = launchTo(MainActivity.class);
        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), types(opened));
        MainActivity main = (MainActivity) opened.get(1);
        // The feed fills after the activity opens, so the test waits for the adapter to hold at
        // least one row.
        assertTrue(waitUntil(() -> main.getMyList().getAdapter() != null && main.getMyList().getAdapter().getCount() > 0));
        assertTrue(GlobalConstants.hashCategoriesMenu.containsKey("7"));
        assertEquals(0, NBApplication.Companion.getInstance().getAdtop());
        assertEquals(1, NBApplication.Companion.getInstance().getAdbottom());

        // Push was set up with the app's keys: the device is registered and its token is sent.
        assertTrue(waitUntil(() -> device() != null && device().token != null && device().token.equals(WelleVik.getGcmToken())));
        assertEquals(app.getString(R.string.app_push_id), device().appKey);

        // The next start, with receivePush stored false, turns push off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receivePush", false).commit();
        // Uninitializing the SDK and calling onCreate again stands for a new process that reads
        // the stored preference; commit has already written it synchronously.
        WelleVik.uninitialize();
        app.onCreate();
        // The wait passes once the server's device record no longer holds a token.
        assertTrue(waitUntil(() -> device() != null && device().token == null));
    }

    @Test
    public void a1_aStartHeldWhileTheSplashIsPausedGoesOnWhenItResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Emptied, so the wait below passes only once this start has loaded the categories again.
        GlobalConstants.hashCategoriesMenu = new HashMap<>();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().pause();
        assertTrue(waitUntil(() -> !GlobalConstants.hashCategoriesMenu.isEmpty()));
        // Ten seconds of looper time with the categories in: a paused splash must still start
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Resuming releases the held start, and the next activity started is MainActivity.
        splash.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a2_modeOneOpensTheDynamicScreenAndItsButtonGoesOn() throws Exception {
        config("{\"mode\": 1, \"url\": \"https://www.news-site.example/ekloges-live/\", \"cpt\": \"Στις ειδήσεις\", \"adtop\": 1, \"adbottom\": 1}");

        List<Activity> opened = launchTo(DynamicActivity.class);
        assertEquals(Arrays.asList(SplashActivity.class, DynamicActivity.class), types(opened));
        Activity dynamic = opened.get(1);
        assertEquals("https://www.news-site.example/ekloges-live/", shadowOf((WebView) dynamic.findViewById(R.id.web_view)).getLastLoadedUrl());
        TextView button = dynamic.findViewById(R.id.btn_continue);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Στις ειδήσεις", button.getText().toString());
        // Back is held while the button shows: it is the only way on.
        back(dynamic);
        assertFalse(dynamic.isFinishing());

        // The click finishes the screen with RESULT_OK. followTo then lets StartApp hand that
        // result to any activity that started it for a result, and follows on to MainActivity.
        button.performClick();
        assertTrue(dynamic.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dynamic).getResultCode());
        assertEquals(MainActivity.class, followTo(MainActivity.class).getClass());
    }

    @Test
    public void a2_modeTwoReplacesTheSplash() throws Exception {
        // With mode 2 and an empty caption, the dynamic screen takes the splash's place and shows
        // no continue button.
        config("{\"mode\": 2, \"url\": \"https://www.news-site.example/eidiki-ekdosi/\", \"cpt\": \"\", \"adtop\": 1, \"adbottom\": 1}");

        List<Activity> opened = launchTo(DynamicActivity.class);
        assertEquals(Arrays.asList(SplashActivity.class, DynamicActivity.class), types(opened));
        assertTrue(opened.get(0).isFinishing());
        assertEquals("https://www.news-site.example/eidiki-ekdosi/", shadowOf((WebView) opened.get(1).findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, opened.get(1).findViewById(R.id.btn_continue).getVisibility());
        // Without the button, back leaves.
        back(opened.get(1));
        assertTrue(opened.get(1).isFinishing());
    }

    @Test
    public void a3_versionMinAboveTheInstalledOneForcesTheUpdate() throws Exception {
        // The test expects 5.1.0 to be above the installed version, so start-up stops at the
        // splash with the update dialog.
        versions().addProperty("version_min", "5.1.0");

        List<Activity> opened = launch();
        // A showing dialog ends StartApp's cold-splash wait, so the splash is the only activity
        // opened.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(Arrays.asList(SplashActivity.class), types(opened));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Απαιτείται ενημέρωση", text(dialog, R.id.dialogTitle));

        // Declining finishes.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.optionalButton).getVisibility());
        dialog.findViewById(R.id.optionalButton).performClick();
        assertTrue(opened.get(0).isFinishing());
    }

    @Test
    public void a3_versionLiveAboveTheInstalledOneOffersTheUpdateByItsFrequency() throws Exception {
        versions().addProperty("version_live", "5.1.0");
        versions().addProperty("version_live_frequency", 1);

        List<Activity> opened = launch();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(Arrays.asList(SplashActivity.class), types(opened));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Νέα έκδοση", text(dialog, R.id.dialogTitle));
        assertEquals("Αργότερα", text(dialog, R.id.optionalButton));

        // Later: start-up goes on, and the next start skips the dialog while the count is within the frequency.
        dialog.findViewById(R.id.optionalButton).performClick();
        // Later lets start-up reach MainActivity, and the next start reaches it without the
        // dialog.
        assertEquals(MainActivity.class, followTo(MainActivity.class).getClass());
        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), types(launchTo(MainActivity.class)));
        // update_count reads 2 after that second start. The third start below, past the frequency
        // of 1, shows the dialog again, and the count reads 1.
        assertEquals(2, GlobalConstants.sharedPreferences.getInt("update_count", 0));
        // Past it, the dialog comes back.
        ShadowDialog.reset();
        assertEquals(Arrays.asList(SplashActivity.class), types(launch()));
        // ShadowDialog.reset cleared the earlier dialog, so this wait passes only for one that the
        // third start shows.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Νέα έκδοση", text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
        assertEquals(1, GlobalConstants.sharedPreferences.getInt("update_count", 0));
    }

    @Test
    public void a3_aMissingLiveVersionGoesOn() throws Exception {
        // With no version_live at all, no offer is made and start-up reaches MainActivity.
        versions().remove("version_live");
        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), types(launchTo(MainActivity.class)));
    }

    @Test
    public void a3_theUpdateLinkOpensInTheAppAndStartUpGoesOnOnReturn() throws Exception {
        versions().addProperty("version_live", "5.1.0");
        versions().addProperty("version_live_option_positive_link_open_externally", false);
        Application app = RuntimeEnvironment.getApplication();
        // The splash is built directly rather than through StartApp, so its pause and resume can
        // be driven by hand.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        // Emptied after the dialog shows and before the click, so the wait below sees categories
        // loaded after the update button was pressed.
        GlobalConstants.hashCategoriesMenu = new HashMap<>();
        ShadowDialog.getLatestDialog().findViewById(R.id.mandatoryButton).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsPage.class.getName(), page.getComponent().getClassName());
        // The page gets the served positive link as its url extra.
        assertEquals(versions().get("version_live_option_positive_link").getAsString(), page.getStringExtra("url"));

        // The page is in front while the categories come; back from it, start-up goes on.
        splash.pause();
        assertTrue(waitUntil(() -> !GlobalConstants.hashCategoriesMenu.isEmpty()));
        splash.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a4_a5_cachedSplashAdShowsForItsDurationATapOpensItsUrlAndItGoesWhenTheServerDropsIt() throws Exception {
        JsonObject splash = server.news().data().getAsJsonObject("advertisements").getAsJsonObject("splash");
        // A duration of 5 and a link are set on the served splash ad before the first start caches
        // it.
        splash.addProperty("duration", 5);
        splash.addProperty("url", "https://www.news-site.example/arthro/derby-koryfis-1005/");

        // The first start caches the ad and its image (A5: MainActivity's DownloadFilesTask), and the advertorial settings.
        launchTo(MainActivity.class);
        File cache = new File(Environment.getExternalStorageDirectory(), "melmeria");
        // list() is null while the directory does not exist, so the wait needs both checks.
        assertTrue(waitUntil(() -> cache.list() != null && cache.list().length > 0));
        assertNotNull(GlobalConstants.sharedPreferences.getString("splash", null));
        assertTrue(GlobalConstants.sharedPreferences.getString("advertorial_json", "").contains("branch_campaigns"));

        List<Activity> opened = launch();
        View splashView = opened.get(0).findViewById(R.id.splash);
        // On this second start, the splash background becomes the cached image once the image is
        // read.
        assertTrue(waitUntil(() -> splashView.getBackground() instanceof BitmapDrawable));
        // Two seconds of looper time, within the ad's duration of 5, start nothing yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        splashView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.news-site.example/arthro/derby-koryfis-1005/", intent.getStringExtra("url"));
        // With a default of true, this holds only when the extra is present and set to false.
        assertFalse(intent.getBooleanExtra("openExternally", true));
        assertTrue(opened.get(0).isFinishing());

        // The next start in the same process shows the stored ad for its duration and goes on; the server's ad, now without a link, is stored all the same.
        splash.remove("url");
        launchTo(MainActivity.class);
        // The default of "url" keeps the wait going while nothing is stored; it passes only once a
        // stored ad without that text is there.
        assertTrue(waitUntil(() -> !GlobalConstants.sharedPreferences.getString("splash", "url").contains("url")));

        // A5: the server drops the ad; the next start clears the stored one and its image.
        server.news().data().getAsJsonObject("advertisements").remove("splash");
        launchTo(MainActivity.class);
        assertTrue(waitUntil(() -> GlobalConstants.sharedPreferences.getString("splash", null) == null));
        // The cached image is deleted too, leaving the directory empty.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void failedCategoriesRequestOffersRetry() throws Exception {
        // The removed element is kept so it can be put back before retrying.
        JsonElement categories = server.news().data().remove("categories");

        List<Activity> opened = launch();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(Arrays.asList(SplashActivity.class), types(opened));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.retry), text(dialog, R.id.mandatoryButton));

        // Restored before the click, so the retried request finds the categories and start-up
        // reaches MainActivity.
        server.news().data().add("categories", categories);
        dialog.findViewById(R.id.mandatoryButton).performClick();
        assertEquals(MainActivity.class, followTo(MainActivity.class).getClass());
    }

    /** Launches the app and follows it until it opens an activity of the given type (a cold start may take longer than launch()'s settling time). */
    private static List<Activity> launchTo(Class<? extends Activity> type) throws Exception {
        List<Activity> opened = launch();
        // Up to five more follow calls, each needing 1500 ms of quiet, ending early once the top
        // activity has the wanted type. If it never does, the last list is returned and the
        // caller's assertion fails.
        for (int i = 0; i < 5 && !type.isInstance(opened.get(opened.size() - 1)); i++) opened = StartApp.follow();
        return opened;
    }

    /** Goes on after a tap until the app opens an activity of the given type; returns the last one opened. */
    private static Activity followTo(Class<? extends Activity> type) throws Exception {
        // Starts with a follow rather than a launch, so it continues the current session after a
        // tap.
        List<Activity> opened = StartApp.follow();
        for (int i = 0; i < 5 && !type.isInstance(opened.get(opened.size() - 1)); i++) opened = StartApp.follow();
        return opened.get(opened.size() - 1);
    }

    private static void config(String json) {
        // Replaces the served config's default entry; the @After step puts the saved config back.
        server.news().data().getAsJsonObject("config").add("default", JsonParser.parseString(json));
    }

    private static JsonObject versions() {
        // The live versions object, so added or removed properties change what the server serves.
        return server.news().data().getAsJsonObject("versions");
    }

    private static List<Class<?>> types(List<Activity> activities) {
        return activities.stream().map(Object::getClass).collect(Collectors.toList());
    }

    /** The back key, pressed and let go. */
    private static void back(Activity activity) {
        // Both events are sent because Activity acts on back when the key is released after a
        // tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
