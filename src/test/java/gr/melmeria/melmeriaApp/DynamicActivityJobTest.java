package gr.melmeria.melmeriaApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

/**
 * Job A2 as DynamicActivity itself holds it: back is held while the caption's button shows. Its
 * opening from start-up, the URL loaded and the button's result are StartJobsTest's.
 */
public class DynamicActivityJobTest extends AppTestBase {

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void a2_backIsHeldWhileTheCaptionShows() throws Exception {
        JsonObject config = server.news().data().getAsJsonObject("config").getAsJsonObject("default");
        try {
            config.addProperty("mode", 1);
            config.addProperty("url", "https://www.news-site.example/kampania");
            config.addProperty("cpt", "Συνέχεια");
            List<Activity> opened = StartApp.run(5000);
            DynamicActivity dynamic = (DynamicActivity) opened.get(opened.size() - 1);
            Button next = dynamic.findViewById(R.id.btn_continue);

            back(dynamic);
            assertFalse(dynamic.isFinishing());

            next.performClick();
            assertTrue(dynamic.isFinishing());
        } finally {
            config.addProperty("mode", 0);
            config.addProperty("url", "");
            config.addProperty("cpt", "");
        }
    }

    @Test
    public void a2_withoutCaptionBackLeaves() throws Exception {
        JsonObject config = server.news().data().getAsJsonObject("config").getAsJsonObject("default");
        try {
            config.addProperty("mode", 2);
            config.addProperty("url", "https://www.news-site.example/kampania");
            List<Activity> opened = StartApp.run(5000);
            DynamicActivity dynamic = (DynamicActivity) opened.get(opened.size() - 1);
            back(dynamic);
            assertTrue(dynamic.isFinishing());
        } finally {
            config.addProperty("mode", 0);
            config.addProperty("url", "");
        }
    }
}
