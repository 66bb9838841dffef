package gr.melmeria.melmeriaApp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.Button

import gr.melmeria.melmeriaApp.utilities.GlobalConstants

/**
 * Loads EXTRA_URL in a JavaScript-enabled WebView without scrollbars. When EXTRA_CAPTION is given,
 * it shows a button with that caption that logs an event and finishes with RESULT_OK.
 */
class DynamicActivity : Activity() {

    private var mUrl : String? = null

    private var mCaption : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic)
        val arguments = if (intent != null) intent.extras else null
        if (arguments != null) {
            mUrl = arguments.getString(EXTRA_URL)
            mCaption = arguments.getString(EXTRA_CAPTION)
        }

        // A missing or empty url throws, so a caller has to pass EXTRA_URL.
        if (TextUtils.isEmpty(mUrl)) {
            throw IllegalStateException("EXTRA_URL was not provided")
        }

        val wv : WebView = findViewById(R.id.web_view)
        wv.settings.javaScriptEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        wv.settings.domStorageEnabled = true

        wv.isVerticalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = false

        wv.loadUrl(mUrl ?: "")

        GlobalConstants.analyticsSendView(this, "Δυναμική Οθόνη")

        val btnContinue: Button = findViewById(R.id.btn_continue)
        // A missing or empty caption hides the button.
        if (!TextUtils.isEmpty(mCaption)) {
            btnContinue.visibility = View.VISIBLE
            btnContinue.text = mCaption
            btnContinue.setOnClickListener {
                GlobalConstants.analyticsSendEvent(this, "ui_action", "dynamic_screen_button_pressed", mCaption)
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        } else {
            btnContinue.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // With a caption the back key is ignored, which leaves the button as the way out; without
        // one, back works as usual.
        if (TextUtils.isEmpty(mCaption)) {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_CAPTION = "EXTRA_CAPTION"
    }
}
