/*
 * Reaches SettingsScreen as a user would, by tapping settings in the home screen's drawer and
 * opening the intent that tap started. It then checks the version text, the analytics switch, the
 * notifications row and the rate row, and runs the drawer and push checks shared with
 * DetailsJobsTest on that screen. openSettings is package-visible, so other tests can reuse it.
 * app builds a minimal ResolveInfo so the package manager shadow can answer view intents.
 */
package gr.melmeria.melmeriaApp;

import static gr.melmeria.melmeriaApp.DetailsJobsTest.checkDrawer;
import static gr.melmeria.melmeriaApp.DetailsJobsTest.checkPush;
import static gr.melmeria.melmeriaApp.DetailsJobsTest.checkSearch;
import static gr.melmeria.melmeriaApp.DetailsJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs A14, A11, A12 and A15 as they stand in SettingsScreen, opened from the home screen's drawer. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * The store's own link, used only when some app resolves it; the web link below is the
     * fallback.
     */
    static final String STORE = "market://details?id=gr.melmeria.melmeriaApp";
    static final String WEB_STORE = "https://play.google.com/store/apps/details?id=gr.melmeria.melmeriaApp";

    static ActivityController<SettingsScreen> openSettings() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.settings).performClick();
        Intent intent = started();
        // Asserts that the started intent targets SettingsScreen before opening it, so a wrong
        // drawer target fails here.
        assertEquals(SettingsScreen.class.getName(), intent.getComponent().getClassName());
        return open(SettingsScreen.class, intent);
    }

    static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        // Only the package and activity names are set; the activity name is the package name
        // followed by .Main.
        info.activityInfo.name = name + ".Main";
        return info;
    }

    @Test
    public void a14_versionAnalyticsSwitchNotificationsAndRate() throws Exception {
        SettingsScreen settings = openSettings().get();
        // The version text starts with its label and version number, with the build part following
        // in parentheses.
        assertTrue(text(settings, R.id.version).startsWith("Έκδοση 5.0.5("));

        // Analytics off: stored, and the next screen's view is not sent; on again: it is.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(settings);
        CompoundButton analyticsSwitch = settings.findViewById(R.id.switch_material);
        assertTrue(analyticsSwitch.isChecked());
        // A single click both toggles the switch and stores the choice.
        analyticsSwitch.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("storeAnalytics", true));
        analytics.hits.clear();
        // checkSearch opens a search screen, and the screen view that screen would send is what
        // the analytics hits are checked for.
        checkSearch(settings, "https://www.newsportal.example");
        assertTrue(analytics.hits.isEmpty());
        analyticsSwitch.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("storeAnalytics", false));
        checkSearch(settings, "https://www.newsportal.example");
        assertEquals("screen_view", analytics.hits.get(analytics.hits.size() - 1).first);
        assertEquals("/ΑΝΑΖΗΤΗΣΗ", analytics.hits.get(analytics.hits.size() - 1).second.getString("screen_name"));

        // The notifications row starts MainActivity for category -7 with catType notifications,
        // the same screen that the home drawer reaches.
        settings.findViewById(R.id.notifications_view).performClick();
        Intent notifications = started();
        assertEquals(MainActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("-7", notifications.getStringExtra("category"));
        assertEquals("notifications", notifications.getStringExtra("catType"));

        // Rate: with only a browser, the web store's link; once a store answers the market:// link, that one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), app("browser"));
        settings.findViewById(R.id.rate_view).performClick();
        assertEquals(WEB_STORE, started().getDataString());
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), app("store"));
        settings.findViewById(R.id.rate_view).performClick();
        assertEquals(STORE, started().getDataString());
    }

    @Test
    public void a11_drawerOnSettings() throws Exception {
        SettingsScreen settings = openSettings().get();
        checkDrawer(settings);
        // Settings in the drawer of the settings screen only closes the drawer.
        settings.findViewById(R.id.settings).performClick();
        // Idles the main looper so that any delayed start would already have happened before
        // asserting that none did.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, started());
    }

    @Test
    public void a11_drawerWithUnlistedItemsAndAUrlOnSettings() throws Exception {
        // Runs the same shared check used on the home screen, here on the settings screen's
        // controller.
        DetailsJobsTest.checkDrawerWithUnlistedItemsAndAUrl(openSettings());
    }

    @Test
    public void a15_pushOnSettings() throws Exception {
        // Push data reaching the settings screen is checked by the same routine used for the other
        // screens.
        checkPush(openSettings());
    }
}
