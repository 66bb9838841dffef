package gr.melmeria.melmeriaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

/** Job A2 as DynamicActivity itself does it, opened by start-up on configuration mode 1. */
public class DynamicActivityJobTest extends AppTestBase {

    @Test
    public void a2_webViewOnTheUrl_backHeldWhileTheCaptionShows_continueReturnsOk() throws Exception {
        JsonObject config = server.news().data().getAsJsonObject("config").getAsJsonObject("default");
        try {
            config.addProperty("mode", 1);
            config.addProperty("url", "https://www.news-site.example/kampania");
            config.addProperty("cpt", "Συνέχεια");
            List<Activity> opened = StartApp.run(5000);
            DynamicActivity dynamic = (DynamicActivity) opened.get(opened.size() - 1);
            assertEquals("https://www.news-site.example/kampania", shadowOf(dynamic.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
            Button next = dynamic.findViewById(R.id.btn_continue);
            assertEquals("Συνέχεια", next.getText().toString());

            dynamic.onBackPressed();
            assertFalse(dynamic.isFinishing());

            next.performClick();
            assertTrue(dynamic.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(dynamic).getResultCode());
        } finally {
            config.addProperty("mode", 0);
            config.addProperty("url", "");
            config.addProperty("cpt", "");
        }
    }

    @Test
    public void a2_withoutCaption_noButtonAndBackLeaves() throws Exception {
        JsonObject config = server.news().data().getAsJsonObject("config").getAsJsonObject("default");
        try {
            config.addProperty("mode", 2);
            config.addProperty("url", "https://www.news-site.example/kampania");
            List<Activity> opened = StartApp.run(5000);
            DynamicActivity dynamic = (DynamicActivity) opened.get(opened.size() - 1);
            assertEquals(View.GONE, dynamic.findViewById(R.id.btn_continue).getVisibility());
            dynamic.onBackPressed();
            assertTrue(dynamic.isFinishing());
        } finally {
            config.addProperty("mode", 0);
            config.addProperty("url", "");
        }
    }
}
