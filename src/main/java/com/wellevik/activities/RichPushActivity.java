/*
 * Shows a web page in a WebView with JavaScript enabled and a close image that finishes the
 * activity. The URL comes from the saved instance state after recreation, otherwise from the
 * launching intent's extras. onSaveInstanceState writes it back under the same key, so a recreated
 * activity reloads the same page. A missing or empty URL makes the activity log a warning and
 * finish before any view is wired.
 */
package com.wellevik.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevik.R;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

public class RichPushActivity extends Activity {
    //
    // Constants -------------------------------------------------------------------------------
    //

    public static final String EXTRA_RICH_PUSH_URL = "EXTRA_RICH_PUSH_URL";

    private static final Tag TAG = Tag.PUSH;

    //
    // Fields ---------------------------------------------------------------------------------
    //

    private String mRichPushUrl;

    private WebView mWebView;

    //
    // Life Cycle ------------------------------------------------------------------------------
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look up the close
        // image and the web view in it.
        setContentView(R.layout.activity_pma_rich_push);

        // Get parameters
        if (savedInstanceState != null) {
            // Restore state
            mRichPushUrl = savedInstanceState.getString(EXTRA_RICH_PUSH_URL);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            // Use passed arguments
            mRichPushUrl = getIntent().getExtras().getString(EXTRA_RICH_PUSH_URL);
        }

        // Sanity
        if (TextUtils.isEmpty(mRichPushUrl)) {
            // Closing here happens before the views are touched, so mWebView stays null for an
            // activity that finishes this way.
            Logger.w(TAG, TAG + " will close as no valid Rich Push URL was provided.");
            finish();
            return;
        }

        // Set behaviour
        findViewById(R.id.img_pma_rich_push_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setPadding(0, 0, 0, 0);
        // A 1 percent initial scale, together with the wide viewport and overview mode settings
        // below, makes the page open zoomed out to fit its full width instead of at the default
        // scale.
        mWebView.setInitialScale(1);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        // Load initial URL
        mWebView.loadUrl(mRichPushUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The URL is stored under the same key onCreate reads, so restoring and first launch share
        // one lookup path.
        outState.putString(EXTRA_RICH_PUSH_URL, mRichPushUrl);
        super.onSaveInstanceState(outState);
    }

    //
    // Web View --------------------------------------------------------------------------------
    //

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every followed link itself instead of handing
            // it to another app.
            return false;
        }
    }
}
