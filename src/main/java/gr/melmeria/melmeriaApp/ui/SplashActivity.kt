/*
 * Runs the app's startup sequence as a chain of callbacks that ends in MainActivity, a
 * DynamicActivity or an update prompt. onCreate reads a cached splash ad and its image, then after
 * a short delay requests the dynamic configuration. The configuration's mode either opens a
 * DynamicActivity or moves on to a version check run by JsonConfigTask. Unless that check stops at
 * a forced update dialog, initBasic requests the categories, and onCatResponse stores their lookup
 * maps in GlobalConstants and shows the ad for its duration before goToMainActivity runs.
 * GlobalConstants carries the navigation state: launch stops the timed navigation after an ad tap,
 * and session status 2 makes goToMainActivity wait for onResume.
 */
package gr.melmeria.melmeriaApp.ui

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.activity.viewModels

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import gr.melmeria.melmeriaApp.DetailsPage
import gr.melmeria.melmeriaApp.DynamicActivity
import gr.melmeria.melmeriaApp.MainActivity
import gr.melmeria.melmeriaApp.NBApplication
import gr.melmeria.melmeriaApp.R
import gr.melmeria.melmeriaApp.entities.SplashAd
import gr.melmeria.melmeriaApp.entities.Version
import gr.melmeria.melmeriaApp.models.CategoriesData
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.models.DynamicConfigurationResponse
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.util.JsonUtils
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Marks the DynamicActivity started with a caption, so onActivityResult can tell its result apart
 * and continue startup only on RESULT_OK.
 */
private const val REQUEST_CODE_DYNAMIC_SCREEN = 1

/**
 * Most steps start from a LiveData observer, a delayed Handler post or an AsyncTask callback, so
 * the state passed between them lives in the fields below.
 */
class SplashActivity : BaseActivity() {

    /**
     * Runnable posted by initGlobalTimeout; it only sets globalTimeoutTriggered.
     */
    private var globalTimeout: Runnable? = null
    /**
     * Decoded from the cached .dat file in onCreate; onCatResponse shows the ad only when this is
     * non-null.
     */
    var mBitmap: Bitmap? = null
    /**
     * Original intent extras, kept only when handleIntent finds no deep link; goToMainActivity
     * copies them onto the MainActivity intent.
     */
    private var extras: Bundle? = null
    /**
     * Parsed from the "splash" preference; its isActive, duration, url and openInExternalBrowser
     * values drive the ad display in onCatResponse.
     */
    private var ad: SplashAd? = null
    private var displayimageOptions: DisplayImageOptions? = null
    private var imageLoader: ImageLoader? = null
    private var splashView: FrameLayout? = null
    private var preferences: SharedPreferences? = null
    private var handler: Handler? = null
    private var globalTimeoutTriggered: Boolean = false
    /**
     * Set by handleIntent; when present it blocks mode 1 of the dynamic configuration and is
     * passed to MainActivity as EXTRA_DEEP_LINK_DATA.
     */
    private var deepLinkData: String? = null
    private var nc: NetworkConnectionMonitor? = null
    /**
     * Set when goToMainActivity runs while the splash is not in the foreground, so onResume can
     * repeat the call.
     */
    private var mainPending: Boolean = false

    /**
     * Its two LiveData feeds, observed in onCreate, move startup from the dynamic configuration to
     * the version check and from the categories to navigation.
     */
    private val viewModel by viewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A tap on an earlier splash ad cleared it; each start opens MainActivity again.
        GlobalConstants.launch = true
        nc = NetworkConnectionMonitor(this@SplashActivity)
        splashView = findViewById(R.id.splash)
        handleIntent()
        // Images are cached in memory, and the config is installed on the shared ImageLoader
        // singleton before loadImage uses it below.
        displayimageOptions = DisplayImageOptions.Builder().cacheInMemory(true).build()
        val config =
            ImageLoaderConfiguration.Builder(applicationContext).defaultDisplayImageOptions(displayimageOptions).build()
        imageLoader = ImageLoader.getInstance()
        imageLoader!!.init(config)
        GlobalConstants.initSharedPreferences(this@SplashActivity)
        // A stored "splash" value means an ad was saved earlier; without it the chain goes
        // straight to initHandlerNextSteps.
        if (GlobalConstants.sharedPreferences.getString("splash", null) != null) {
            val splashMetadata = GlobalConstants.sharedPreferences.getString("splash", null)
            try {
                ad = if (splashMetadata != null) SplashAd(JSONObject(splashMetadata)) else null
                var density = GlobalConstants.getDensity(this@SplashActivity, true)
                // tvdpi is mapped to xhdpi, so a tvdpi device reads the xhdpi copy of the image.
                if (density != null && density.equals("tvdpi", ignoreCase = true)) {
                    density = "xhdpi"
                }
                val TARGET_BASE_PATH =
                    Environment.getExternalStorageDirectory().toString() + "/melmeria/"
                // The file name is the Base64 of the ad's fileName plus the density; for example,
                // density xhdpi gives a name ending in _xhdpi.dat under the melmeria folder of
                // external storage.
                val path =
                    TARGET_BASE_PATH + Base64.encodeToString(ad?.fileName!!.toByteArray(), Base64.DEFAULT) + "_" + density + ".dat"
                // Read synchronously before loading starts; this text is what both decoding
                // listener branches turn into mBitmap.
                val data = readFile(path)
                // Each listener branch schedules the next step. The failed and completed branches
                // also decode the file text as Base64 into mBitmap, while the cancelled branch
                // leaves mBitmap null.
                imageLoader!!.loadImage(path, object : ImageLoadingListener {
                    override fun onLoadingStarted(imageUri: String, view: View?) {}
                    override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
                        initHandlerNextSteps()
                        // When the file could not be read, data is empty and decodeByteArray gets
                        // no bytes, leaving mBitmap null so onCatResponse skips the ad.
                        val decodedString =
                            Base64.decode(
                                data.toByteArray(),
                                Base64.DEFAULT
                            )
                        mBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    }

                    override fun onLoadingComplete(imageUri: String, view: View?, bitmap: Bitmap) {
                        initHandlerNextSteps()
                        val decodedString =
                            Base64.decode(
                                data.toByteArray(),
                                Base64.DEFAULT
                            )
                        mBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    }

                    override fun onLoadingCancelled(imageUri: String, view: View?) {
                        initHandlerNextSteps()
                    }
                })
            } catch (e: Exception) {
                // Any failure while parsing the ad or building its path still continues the chain,
                // just without an ad.
                e.printStackTrace()
                initHandlerNextSteps()
            }
        } else {
            initHandlerNextSteps()
        }

        // A null value is treated as a failed request; the observer runs again whenever the data
        // changes, including after a retry from the error dialog.
        viewModel.categoriesData.observe(this) {
            if (it == null) onCatFailResponse() else onCatResponse(it)
        }


        // Fed by getDynamicConfiguration, which initHandlerNextSteps calls; a null value goes to
        // the fallback path.
        viewModel.dynamicConfigurationData.observe(this) {
            if (it == null) onDynamicConfigFailResponse() else onDynamicConfigResponse(it)
        }
    }

    /**
     * Only the captioned DynamicActivity returns here. With RESULT_OK startup continues into the
     * version check; with any other result nothing further is started by this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_DYNAMIC_SCREEN && resultCode == RESULT_OK) doUpdateManagerStuff()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Gives the image callbacks a 500 ms gap before requesting the dynamic configuration; the
     * answer arrives through the dynamicConfigurationData observer.
     */
    fun initHandlerNextSteps() {
        Handler().postDelayed({ viewModel.getDynamicConfiguration() }, 500)
    }

    /**
     * Picks where startup goes by mode. Mode 0 stores the ad slot values on NBApplication and
     * continues as on failure. Mode 1 opens a captioned DynamicActivity only when there is no deep
     * link and both url and cpt are set. Mode 2 opens DynamicActivity with url alone. Any other
     * mode, or a missing field, falls through to the version check.
     */
    private fun onDynamicConfigResponse(response: DynamicConfigurationResponse?) {
        if (response == null) onDynamicConfigFailResponse() else {
            when (response.mode) {
                0 -> {
                    if (NBApplication.instance != null) NBApplication.instance!!.adbottom =
                        response.adbottom
                    if (NBApplication.instance != null) NBApplication.instance!!.adtop =
                        response.adtop
                    onDynamicConfigFailResponse()
                }
                1 -> if (deepLinkData == null) {
                    if (TextUtils.isEmpty(response.url) || TextUtils.isEmpty(response.cpt)) onDynamicConfigFailResponse(
                    ) else startDynamicActivity(
                        response.url,
                        response.cpt
                    )
                } else onDynamicConfigFailResponse()
                2 -> if (TextUtils.isEmpty(response.url)) onDynamicConfigFailResponse() else startDynamicActivity(
                    response.url
                )
                else -> onDynamicConfigFailResponse()
            }
        }
    }

    /**
     * Caption-less form: the DynamicActivity replaces the splash.
     */
    private fun startDynamicActivity(url: String?) {
        startDynamicActivity(url, null)
    }

    /**
     * Without a caption the splash finishes and startup ends there. With one, the splash stays and
     * waits for onActivityResult before the version check runs.
     */
    private fun startDynamicActivity(url: String?, caption: String?) {
        val intent = Intent(this, DynamicActivity::class.java)
        intent.putExtra(DynamicActivity.EXTRA_URL, url)
        if (caption == null) {
            startActivity(intent)
            finish()
        } else {
            intent.putExtra(DynamicActivity.EXTRA_CAPTION, caption)
            startActivityForResult(intent, REQUEST_CODE_DYNAMIC_SCREEN)
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * A failed or unusable configuration is not treated as an error; startup simply continues with
     * the version check.
     */
    private fun onDynamicConfigFailResponse() {
        doUpdateManagerStuff()
    }

    /**
     * Prepares preferences before JsonConfigTask reads and writes them, starts the 1000 ms timer
     * and fetches the version file off the main thread.
     */
    private fun doUpdateManagerStuff() {
        GlobalConstants.initSharedPreferences(this@SplashActivity)
        preferences = GlobalConstants.sharedPreferences
        initGlobalTimeout()
        JsonConfigTask().execute()
    }

    /**
     * Builds the category lookups, then shows the splash ad or navigates. Null or empty data opens
     * the retry dialog instead.
     */
    private fun onCatResponse(categoriesResponse: CategoriesResponse?) {
        if (!categoriesResponse?.data.isNullOrEmpty()) {


            var arrayList: List<CategoriesData> = categoriesResponse!!.data
            // Create menu list
            arrayList = arrayList
                .filter { it.useInMenu == true }
                .toList()
            // The menu map holds only categories with useInMenu true, keyed by id as a string.
            val tempHashMenu = hashMapOf<String, CategoriesData>()
            for (cat in arrayList) {
                tempHashMenu[cat.id.toString()] = cat
            }


            // The slug and id maps cover every category; a null slug falls back to the same blank
            // key, and a repeated key keeps the later category.
            val tempCatMenu = hashMapOf<String, String>()
            val tempHash = hashMapOf<String, CategoriesData>()
            for (cat in categoriesResponse.data) {
                tempCatMenu[cat.slug ?: ""] = cat.id.toString()
                tempHash[cat.id.toString()] = cat
            }


            // The parent map holds categories whose parent is above 0, and a null parent counts as
            // 0; for example, parent 5 is kept and parent null is not.
            val tempCatParent = hashMapOf<String, CategoriesData>()
            val pArray = categoriesResponse.data
                .filter { (it.parent?:0) > 0 }
                .toList()
            for (cat in pArray) {
                tempCatParent[cat.id.toString()] = cat
            }




            // All four maps and the menu list are stored before any navigation below starts.
            GlobalConstants.hashCategoriesMenu = (tempHashMenu)
            GlobalConstants.setCategoriesMenu(this, arrayList)
            GlobalConstants.hashCategoriesSlug = (tempCatMenu)
            GlobalConstants.hashCategoriesHasParent = tempCatParent
            GlobalConstants.hashCategories = (tempHash)

            // The ad shows only when its image decoded and the ad is active; otherwise navigation
            // is immediate.
            if (this.mBitmap != null && ad != null && ad?.isActive == true) {
                splashView?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein))
                splashView?.background = BitmapDrawable(mBitmap!!)
                // A tap with a url clears launch so the timed navigation below does nothing, then
                // opens MainActivity with the ad's url and openExternally flag. A tap without a
                // url is ignored.
                splashView?.setOnClickListener {
                    if (!ad?.url.isNullOrEmpty()) {
                        GlobalConstants.launch = false
                        val sliderLinkIntent = Intent(this@SplashActivity, MainActivity::class.java)
                        sliderLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        sliderLinkIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        sliderLinkIntent.putExtra("url", ad?.url)
                        sliderLinkIntent.putExtra("openExternally", ad?.openInExternalBrowser as Serializable?)
                        startActivity(sliderLinkIntent)
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        finish()
                    }
                }
                // Duration is turned into milliseconds; for example, 3 gives 3000 ms before
                // goToMainActivity runs, provided no tap cleared launch meanwhile.
                val timeout = 1000L * ad?.duration!!
                Handler().postDelayed({
                    if (GlobalConstants.launch) goToMainActivity()
                }, timeout)
            } else {
                goToMainActivity()
            }

        } else {
            onCatFailResponse()
        }
    }

    /**
     * The message depends on connectivity: the generic error with a connection, the network error
     * without one. Retry requests the categories again, and the observer handles the new answer.
     */
    private fun onCatFailResponse() {
        showDialog(null, getString(if (nc?.hasConnection() == true) R.string.error_message else R.string.network_error),
            null, getString(R.string.retry), null,{
                    viewModel.getCategories()
            }, false
        )
    }

    /**
     * Only swaps the stored intent; deepLinkData and extras were read by handleIntent in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Status 2 is true only while the splash is in the foreground. goToMainActivity checks it,
        // so no navigation starts while the splash is paused; a navigation held then runs here.
        GlobalConstants.setSessionStatus(2, true, this@SplashActivity)
        GlobalConstants.setSessionStatus(3, false, this@SplashActivity)
        if (mainPending) goToMainActivity()
    }

    override fun onPause() {
        super.onPause()
        GlobalConstants.setSessionStatus(2, false, this@SplashActivity)
    }

    /**
     * Order of precedence: a VIEW intent's data comes first, then the url in a DL_BUNDLE extra.
     * Only when neither applies are the plain extras kept for forwarding.
     */
    private fun handleIntent() {
        val action: String? = intent.action
        val data: String? = intent.dataString
        val intentBundle = intent.getBundleExtra("DL_BUNDLE")
        if (Intent.ACTION_VIEW == action && data != null) {
            this.deepLinkData = data
        } else if (intentBundle != null) {
            this.deepLinkData = intentBundle.getString("url")
        } else extras = intent.extras
    }

    private fun goToMainActivity() {
        // While the splash is not in the foreground this waits for onResume.
        if (GlobalConstants.getSessionStatus(2, this@SplashActivity)) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so pressing back from
            // MainActivity does not return to the splash. Extras and the deep link are added only
            // when present.
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (extras != null) intent.putExtras(extras!!)
            if (!TextUtils.isEmpty(deepLinkData)) intent.putExtra(MainActivity.EXTRA_DEEP_LINK_DATA, deepLinkData)
            startActivity(intent)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            finish()
        } else mainPending = true
    }

    /**
     * Reads the file line by line as UTF-8 and appends a newline after each line; for example, a
     * file with lines a and b yields a, newline, b, newline.
     */
    private fun readFile(filename: String): String {
        var s = ""
        try {
            val fIn = FileInputStream(filename)
            val isr = InputStreamReader(fIn, "UTF-8")
            val buffreader = BufferedReader(isr)
            var readString = buffreader.readLine()
            val buffer = StringBuilder()
            while (readString != null) {
                buffer.append(readString).append("\n")
                readString = buffreader.readLine()
            }
            s = buffer.toString()
            buffreader.close()
        } catch (e: IOException) {
            // A missing or unreadable file yields an empty string
        }
        return s
    }

    /**
     * Fetches the version JSON off the main thread, then decides on the main thread in
     * onPostExecute whether to show an update dialog or continue with initBasic.
     */
    inner class JsonConfigTask : AsyncTask<Void, Void, Void>() {
        var jsonObject: JSONObject? = null
        override fun onPreExecute() {}
        /**
         * Any error leaves jsonObject null, which onPostExecute treats as having no update
         * information.
         */
        override fun doInBackground(vararg params: Void): Void? {
            try {
                jsonObject =
                    GlobalConstants.readJsonFromUrl(GlobalConstants.localServerUrl("https://www.newsapp.example/api/mobileapp/3.0/android/versions.txt"))
            } catch (e: Exception) {
                if (GlobalConstants.LOGENABLE) e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            // The installed version, compared against version_min and version_live below.
            val oldVersionName: String? = GlobalConstants.getAppVersion(this@SplashActivity)
            if (jsonObject != null) {
                var versionLive: String? = null
                var versionMin: String? = null
                try {
                    versionLive = JsonUtils.getSecuredJSONString(jsonObject, "version_live")
                    // A live version that fails checkVersionIntegrity is dropped, which makes the
                    // later comparison 0 and skips the optional update.
                    if (!Version.checkVersionIntegrity(versionLive)) versionLive = null
                    versionMin = JsonUtils.getSecuredJSONString(jsonObject, "version_min")
                } catch (e: JSONException) {
                    if (GlobalConstants.LOGENABLE) e.printStackTrace()
                }
                if (versionMin != null) {
                    val minVersion = Version(versionMin)
                    val installedVersion = Version(oldVersionName)
                    // An installed version below the minimum forces an update. The dialog is built
                    // with isForced true and no negative title, and this method returns without
                    // calling initBasic.
                    if (minVersion.get() != null && installedVersion.get() != null && minVersion > installedVersion) {
                        var text: String? = null
                        var title: String? = null
                        var url: String? = null
                        var negativeButtonUrl: String? = null
                        var openExternally = false
                        var openExternallyB = false
                        var frequency = 0
                        var positiveButtonText: String? = null
                        try {
                            text = JsonUtils.getSecuredJSONString(jsonObject, "version_min_message")
                            title = JsonUtils.getSecuredJSONString(jsonObject, "version_min_title")
                            positiveButtonText = JsonUtils.getSecuredJSONString(jsonObject, "version_min_option_positive_title")
                            url = JsonUtils.getSecuredJSONString(jsonObject, "version_min_option_positive_link")
                            if (JsonUtils.getSecuredJSONString(jsonObject, "version_min_option_negative_link") != null)
                                negativeButtonUrl = JsonUtils.getSecuredJSONString(
                                    jsonObject,
                                    "version_min_option_negative_link"
                                )
                            if (jsonObject != null) {
                                if (jsonObject!!.has("version_min_option_positive_link_open_externally")) openExternally =
                                    jsonObject!!.getBoolean("version_min_option_positive_link_open_externally")
                                if (jsonObject!!.has("version_min_option_negative_link_open_externally")) openExternallyB =
                                    jsonObject!!.getBoolean("version_min_option_negative_link_open_externally")
                                // Read from version_live_frequency even in this branch. A missing
                                // key throws, so the putInt below is skipped and frequency stays
                                // 0.
                                frequency = jsonObject!!.getInt("version_live_frequency")
                            }
                            GlobalConstants.editor.putInt("frequency", frequency)
                            GlobalConstants.editor.commit()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        updateAppDialog(title, text, url, negativeButtonUrl, openExternally, openExternallyB, true, positiveButtonText,
                            null, negativeButtonUrl)
                        return
                    }
                }
                var text: String? = null
                var title: String? = null
                var url: String? = null
                var openExternally = false
                var openExternallyB = false
                var frequency = 0
                var positiveButtonText: String? = null
                var negativeButtonText: String? = null
                var negativeButtonUrl: String? = null
                try {
                    text = JsonUtils.getSecuredJSONString(jsonObject, "version_live_message")
                    title = JsonUtils.getSecuredJSONString(jsonObject, "version_live_title")
                    positiveButtonText = JsonUtils.getSecuredJSONString(jsonObject, "version_live_option_positive_title")
                    negativeButtonText = JsonUtils.getSecuredJSONString(jsonObject, "version_live_option_negative_title")
                    url = JsonUtils.getSecuredJSONString(jsonObject, "version_live_option_positive_link")
                    if (JsonUtils.getSecuredJSONString(jsonObject, "version_live_option_negative_link") != null)
                        negativeButtonUrl = JsonUtils.getSecuredJSONString(jsonObject, "version_live_option_negative_link")

                    if (jsonObject != null) {
                        if (jsonObject!!.has("version_live_option_positive_link_open_externally")) openExternally =
                            jsonObject!!.getBoolean("version_live_option_positive_link_open_externally")
                        if (jsonObject!!.has("version_live_option_negative_link_open_externally")) openExternallyB =
                            jsonObject!!.getBoolean("version_live_option_negative_link_open_externally")
                        // This uses the same key as the minimum-version branch. A missing key
                        // leaves frequency 0, so remind-me-later no longer delays the dialog,
                        // since any count above 0 shows it.
                        frequency = jsonObject!!.getInt("version_live_frequency")
                    }
                    GlobalConstants.editor.putInt("frequency", frequency)
                    GlobalConstants.editor.commit()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Positive when the live version is newer than the installed one. If either string
                // is null or either get() is null, the result is 0 and no optional dialog appears.
                val liveComparison = if (oldVersionName != null && versionLive != null) {
                    val liveVersion = Version(versionLive)
                    val installedVersion = Version(oldVersionName)
                    if (liveVersion.get() != null && installedVersion.get() != null) liveVersion.compareTo(
                        installedVersion
                    ) else 0
                } else 0
                if (liveComparison > 0) {
                    // update_count starts at 1 and rises by one on each start that skips the
                    // dialog. With remind-me-later set and frequency 3, the starts with counts 1,
                    // 2 and 3 skip it; the fourth, at 4, shows it and resets the count to 1.
                    var updateCount = GlobalConstants.sharedPreferences.getInt("update_count", 1)
                    val updateRemindMeLater: Boolean =
                        GlobalConstants.sharedPreferences.getBoolean("update_remindme_later", false)
                    // Without remind-me-later, the dialog shows on every start that finds a newer
                    // live version.
                    if (!updateRemindMeLater || updateRemindMeLater && updateCount > frequency) {
                        GlobalConstants.editor.putInt("update_count", 1)
                        GlobalConstants.editor.commit()
                        updateAppDialog(title, text, url, negativeButtonUrl, openExternally, openExternallyB, false,
                            positiveButtonText, negativeButtonText, negativeButtonUrl)
                    } else {
                        updateCount++
                        GlobalConstants.editor.putInt("update_count", updateCount)
                        GlobalConstants.editor.commit()
                        initBasic()
                    }
                } else {
                    initBasic()
                }
            } else {
                initBasic()
            }
        }
    }

    /**
     * Sets globalTimeoutTriggered after 1000 ms on a fresh Handler; doUpdateManagerStuff starts
     * this just before the version fetch.
     */
    private fun initGlobalTimeout() {
        handler = Handler()
        globalTimeout = Runnable { globalTimeoutTriggered = true }
        handler!!.postDelayed(globalTimeout!!, 1000)
    }

    /**
     * Shows the update prompt unless the activity is finishing, in which case nothing continues
     * the startup chain. The negative action sets remind-me-later and opens negativeLink in the
     * browser only when negativeExternally is true. A forced prompt then closes the splash, while
     * an optional one continues with initBasic.
     */
    fun updateAppDialog(
        title: String?, message: String?, positiveLink: String?, negativeLink: String?,
        positiveExternally: Boolean, negativeExternally: Boolean, isForced: Boolean,
        positiveTitle: String?, negativeTitle: String?, negativeOptionLink: String?
    ) {
        if (!isFinishing) {
            showDialog(
                title, message, negativeTitle, positiveTitle, {
                GlobalConstants.editor.putBoolean("update_remindme_later", true)
                GlobalConstants.editor.commit()
                if (negativeLink != null) if (negativeExternally) startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(negativeLink)
                    )
                )
                if (isForced) finish() else initBasic()
            },{
                // Accepting clears remind-me-later and resets update_count, so a later decline
                // starts the count again from 1.
                GlobalConstants.editor.putBoolean("update_remindme_later", false)
                GlobalConstants.editor.putInt("update_count", 1)
                GlobalConstants.editor.commit()
                // A link not flagged for the browser opens in the app, as MainActivity opens a
                // "url" extra without openExternally.
                if (positiveLink != null) startActivity(
                    if (positiveExternally) Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(positiveLink)
                    ) else Intent(this@SplashActivity, DetailsPage::class.java).putExtra("url", positiveLink)
                )
                // Startup goes on as after declining, unless the update is forced; while the
                // link's page is in front, the held navigation waits for onResume.
                if (!isForced) initBasic()
            }, false
            )
        }
    }

    /**
     * Requests the categories after 500 ms; navigation to MainActivity happens later, in
     * onCatResponse.
     */
    private fun launchMainActivity() {
        Handler().postDelayed({ viewModel.getCategories() }, 500)
    }

    /**
     * Entry to the last stage: sets storeAnalytics to true only when it was never stored, keeping
     * any existing choice, then requests the categories.
     */
    fun initBasic() {
        GlobalConstants.initSharedPreferences(this@SplashActivity)
        if (!GlobalConstants.sharedPreferences.contains("storeAnalytics")) {
            GlobalConstants.editor.putBoolean("storeAnalytics", true)
            GlobalConstants.editor.commit()
        }
        launchMainActivity()
    }
}
