/*
 * Shows one site page in a WebView, framed by a drag-reorderable category drawer, a search box, a
 * footer of actions and optional banner ads. onCreate reads the launch extras, wires views and
 * listeners, installs a WebViewClient that sends each navigation to this WebView, to MainActivity,
 * to a new DetailsPage or to an outside app, then loads the first URL. Page loads keep articleID,
 * the heart icon and the Recent table in step, and the footer toggles Favorites. Each resume
 * rebuilds the drawer from GlobalConstants.categoriesInMenu, asking MainViewModel for categories
 * when that list is empty, and drag swaps are saved to the Categories table off the main thread.
 */
package gr.melmeria.melmeriaApp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer

import com.google.ads.AdRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import gr.melmeria.melmeriaApp.databinding.ActivityDetailsPageBinding
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.ActionBarListener
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticleRecentData
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.ui.MainViewModel
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as click listener only for backArrow and searchClear. Drawer entries go to an
 * ActionBarListener, footer ids are dispatched by onFooterClick, and the logo and menu rows use
 * lambdas.
 */
class DetailsPage : BaseActivity(), View.OnClickListener {
    private lateinit var terms: TextView
    private lateinit var slideMenu: RelativeLayout
    private lateinit var errorView: View
    private lateinit var errorText1: TextView
    private lateinit var errorText2: TextView
    private var hideArrowButtons = false
    /**
     * True from the start of a navigation until onPageFinished. While it is set, the footer reload
     * button does nothing.
     */
    private var isLoading = false
    private lateinit var footer: RelativeLayout
    /**
     * Launch flag that hides the whole footer. When it is set, hideSharebutton has no effect
     * because the share icon is already gone.
     */
    private var hideActionBar = false
    private var hideSharebutton = false
    /**
     * Defaults to true, so ads are shown unless the launcher passes false explicitly.
     */
    private var showAds = true
    /**
     * Starts from the launch extra and is replaced whenever a started URL contains an article
     * path. While it is null, the heart icon is hidden and the save action does nothing.
     */
    private var articleID: String? = null
    /**
     * Written to Favorites together with the article. It is only read from the extras, so it keeps
     * its launch value when browsing changes articleID.
     */
    private var date: String? = null
    private lateinit var smallLoader: ProgressBar
    private var nc: NetworkConnectionMonitor? = null
    private lateinit var save: ImageView
    private lateinit var backArrow: ImageView
    private lateinit var reload: ImageView
    private lateinit var share: ImageView
    private lateinit var scrollSlideMenu: ScrollView
    private lateinit var imageView2: ImageView
    lateinit var sideMenuIcon: ImageView
    private lateinit var contact: TextView
    private lateinit var favourites: TextView
    private lateinit var recent: TextView
    private lateinit var settings: TextView
    lateinit var searchButton: ImageView
    lateinit var searchClear: ImageView
    lateinit var search: EditText

    /**
     * Obtained in onCreate before any page load. The WebViewClient callbacks, onResume and both
     * AsyncTasks all use it, so it must stay assigned before urlString is loaded.
     */
    lateinit var dbHandler: DataBaseHandler

    /**
     * The first URL loaded into the WebView. It is also the share fallback when the WebView has no
     * current URL yet.
     */
    private var urlString: String? = null
    lateinit var webView: WebView
    /**
     * analyticTitle and articleTitle together form the screen path that setArticleAnalyticForTitle
     * reports on each resume.
     */
    private var analyticTitle: String? = null
    private var articleTitle: String? = null
    lateinit var mDrawerLayout: DrawerLayout
    private lateinit var container: DragLinearLayout
    private lateinit var mDrawerToggle: ActionBarDrawerToggle
    private lateinit var vi: LayoutInflater
    private var noteCount = 0
    var isTablet = false
    /**
     * Created on the last line of onCreate. The WebView touch listener uses a safe call, so
     * touches before that point are not passed on.
     */
    private var mGestureDetector: GestureDetectorCompat? = null
    /**
     * Both ad views are created only by initAds. They stay null when showAds is false, which is
     * why onDestroy uses safe calls.
     */
    private var mAdTop: AdManagerAdView? = null
    private var mAdBottom: AdManagerAdView? = null
    private val viewModel: MainViewModel by viewModels()
    private lateinit var binding: ActivityDetailsPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val extras = intent.extras
        if (extras != null) {
            urlString = extras.getString("url")
            hideActionBar = extras.getBoolean("hideActionBar")
            hideSharebutton = extras.getBoolean("hideSharebutton")
            hideArrowButtons = extras.getBoolean("hideArrowButtons")
            analyticTitle = extras.getString("analyticTitle")
            articleTitle = extras.getString("articleTitle")
            // get() followed by toString() accepts the id whether it was put as a number or as a
            // string. A missing key leaves the field null.
            articleID = extras.get("articleID")?.toString()
            date = extras.get("date")?.toString()
            showAds = extras.getBoolean("showAds", true)
        }

        // Read from a boolean resource that can differ by device configuration.
        isTablet = resources.getBoolean(R.bool.isTablet)

        webView = binding.detailsView.browserWeb
        reload = binding.detailsView.browserReload
        share = binding.detailsView.browserShare
        save = binding.detailsView.browserSave
        smallLoader = binding.detailsView.browserSmallLoader
        errorView = binding.detailsView.errorviewBrowser.root
        errorText1 = binding.detailsView.errorviewBrowser.errorViewTitle
        errorText2 = binding.detailsView.errorviewBrowser.errorViewMessage
        footer = binding.detailsView.browserFooter
        imageView2 = binding.toolBar.imageView2
        backArrow = binding.toolBar.back
        // imageView2 and sideMenuIcon refer to the same toolbar view, and its click goes to the
        // ActionBarListener.
        sideMenuIcon = binding.toolBar.imageView2
        mDrawerLayout = binding.detailsView.drawerLayout
        scrollSlideMenu = binding.detailsView.scrollContainer
        container = binding.detailsView.leftDrawerContainer
        slideMenu = binding.detailsView.slideMenu
        search = binding.detailsView.search
        settings = binding.detailsView.settings
        terms = binding.detailsView.terms
        contact = binding.detailsView.contact
        favourites = binding.detailsView.favourites
        recent = binding.detailsView.recent
        search = binding.detailsView.search
        searchButton = binding.detailsView.searchButton
        searchClear = binding.detailsView.searchClear
        backArrow.visibility = View.VISIBLE

        // Tapping the logo opens MainActivity. The drawer is closed afterwards, so it is not left
        // open if the user comes back here.
        binding.toolBar.logoTitle.setOnClickListener {
            startActivity(Intent(this@DetailsPage, MainActivity::class.java))
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }
        }
        // DetailsPageDrawerToggle receives the drawer's open and close events. setDrawerListener
        // makes it the single drawer listener.
        mDrawerToggle = DetailsPageDrawerToggle(this@DetailsPage, mDrawerLayout)
        val listener = ActionBarListener(this, mDrawerLayout, scrollSlideMenu)
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        imageView2.setOnClickListener(listener)
        backArrow.setOnClickListener(this)
        settings.setOnClickListener(listener)
        contact.setOnClickListener(listener)
        favourites.setOnClickListener(listener)
        recent.setOnClickListener(listener)
        terms.setOnClickListener(listener)
        searchClear.setOnClickListener(this)

        // Null title responses are ignored. Non-null ones go to onResponseTitle.
        viewModel.titleData.observe(this, Observer { response ->
            response?.let {
                onResponseTitle(response)
            }
        })

        // A null categories value counts as a failed fetch and shows the retry dialog. A non-null
        // value goes to onCatResponse, which also fails on an empty list.
        viewModel.categoriesData.observe(this, Observer { response ->
            response?.let {
                onCatResponse(response)
            } ?: kotlin.run {
                onCatFailResponse()
            }
        })


        dbHandler = DataBaseHandler.getInstance(this)

        // Only the keyboard's search action starts a search. Other editor actions return false, so
        // the default handling runs.
        search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return true
                }
                return false
            }
        })
        // The field is made focusable on first touch. Returning false lets the EditText handle the
        // touch as usual, placing the cursor and opening the keyboard.
        search.setOnTouchListener(OnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            false
        })
        // The clear icon is visible only while the field holds text. INVISIBLE, unlike GONE, keeps
        // its space in the layout.
        search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) {
                    searchClear.visibility = View.VISIBLE
                } else {
                    searchClear.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        // Ad views are inserted into the layout only when ads are enabled.
        if (showAds) {
            initAds()
        }

        // A hidden footer takes priority. Otherwise, hideSharebutton leaves the share icon visible
        // but unclickable and drawn at alpha 150 of 255. onPageFinished leaves it in that state.
        if (hideActionBar) {
            footer.visibility = View.GONE
        } else if (hideSharebutton) {
            share.isClickable = false
            share.setAlpha(150)
        }
        // JavaScript and DOM storage are enabled for the site's pages. The wide viewport together
        // with overview mode makes the WebView zoom out so the page width fits the screen.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.domStorageEnabled = true
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // Each touch is also fed to the gesture detector for the edge-swipe back gesture.
        // Returning false lets the WebView scroll and click as usual.
        webView.setOnTouchListener { v, event ->
            mGestureDetector?.onTouchEvent(event)
            false
        }

        webView.webViewClient = object : WebViewClient() {

            // Restores the reload button and hides the spinner when a load fails. isLoading is
            // left as it was.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                reload.visibility = View.VISIBLE
                smallLoader.visibility = View.GONE
                if (GlobalConstants.LOGENABLE) {
                    Log.i("Loading Client", "error code:$errorCode")
                }
            }

            // Runs for every page start, including the marked reloads issued by
            // doUpdateVisitedHistory, so the Recent table and the heart icon follow each page
            // shown.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                reload.visibility = View.INVISIBLE
                smallLoader.visibility = View.VISIBLE
                isLoading = true

                // The id is the path segment right after the last "/arthro/". For example,
                // ".../arthro/123/some-title" first becomes "/arthro/123", and the text after its
                // last slash, "123", becomes articleID.
                if (url.contains("/arthro/")) {
                    val id = url.substring(url.lastIndexOf("/arthro/"), url.lastIndexOf("/"))
                    articleID = id.substring(id.lastIndexOf("/") + 1, id.length)
                    // The visit time is stored as text in the pattern "dd-MMM-yyyy HH:mmZ" with US
                    // month names, so it does not depend on the device language.
                    val sdf = SimpleDateFormat("dd-MMM-yyyy HH:mmZ", Locale.US)
                    val currentDateandTime = sdf.format(Date())
                    articleID?.let {
                        // The visited article is recorded in Recent. A new id is inserted at the
                        // front, and a known one is moved to the front. UpdateRecentTask reads
                        // articleID from this field when it runs, not when it is created.
                        if (!dbHandler.isArticleInTable("Recent", articleID!!)) {
                            val article = ArticleRecentData(articleID!!, currentDateandTime)
                            UpdateRecentTask(true, article).execute()
                            //Insert on table
                        } else {
                            UpdateRecentTask(false, null).execute()
                        }
                    }
                }

                // The heart reflects whether the current articleID is in Favorites. A page without
                // an article path keeps the previous articleID, so the icon stays shown for it.
                if (articleID != null) {
                    val displaymetrics = DisplayMetrics()
                    windowManager.defaultDisplay.getRealMetrics(displaymetrics)
                    val deviceWidth = displaymetrics.widthPixels.toString()
                    save.visibility = View.VISIBLE

                    if (dbHandler.isArticleInTable("Favorites", articleID!!)) {
                        save.setImageResource(R.drawable.heart_icon_selected)
                    } else {
                        save.setImageResource(R.drawable.heart_icon_standar)
                    }
                } else {
                    save.visibility = View.GONE
                }
            }

            // Hides the spinner, restores the reload button and clears isLoading. The share icon
            // goes back to full opacity only when sharing is allowed.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                reload.visibility = View.VISIBLE
                smallLoader.visibility = View.GONE
                if (!hideSharebutton) {
                    share.setAlpha(255)
                }
                isLoading = false
                smallLoader.visibility = View.GONE
            }

            // Every committed URL must carry nb_mobile_app=1. One without it is loaded again with
            // the marker added to its query, so ".../a" becomes
            // ".../a?nb_mobile_app=1&device=mobile" and ".../a?p=2" becomes
            // ".../a?p=2&nb_mobile_app=1&device=mobile". The extra history entry this creates is
            // skipped by the back arrow in onClick.
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (!url.contains("nb_mobile_app=1")) {
                    view.loadUrl(GlobalConstants.withMarker(url))
                }
            }

            override fun onLoadResource(view: WebView, url: String) {
            }

            // Handles these cases in order: a page with the error view shown, outside or store
            // links, the weekend page, tag pages, other site pages, and category slugs. A true
            // return means the navigation was handled here. Falling through to super returns
            // false, and the WebView then loads the URL itself. The spinner is shown first in
            // every case.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                reload.visibility = View.INVISIBLE
                smallLoader.visibility = View.VISIBLE
                isLoading = true

                //show loader here
                smallLoader.visibility = View.VISIBLE

                // While the error view is visible, a navigation only clears the WebView and hides
                // the error. It is consumed, so the link itself is not followed.
                if (errorView.isShown) {
                    webView.clearView()
                    errorView.visibility = View.GONE
                    return true
                }

                // && binds tighter than ||. A URL therefore goes to an outside app when it
                // contains the store host, or when it starts with none of the three accepted
                // prefixes. A missing handler app is caught, and the WebView stays on its page.
                if (url.contains("play.google.com")
                        || !url.startsWith("http://www.melmeria.gr")
                        && !url.startsWith("https://www.melmeria.gr")
                        && !url.startsWith("https://www.newsbeastdev.8web.gr")) {
                    try {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        if (GlobalConstants.LOGENABLE) {
                            e.printStackTrace()
                        }
                    }

                    return true
                } else if (url == "https://www.melmeria.gr/weekend" || url == "http://www.melmeria.gr/weekend") {
                    try {
                        val intent = Intent(this@DetailsPage, MainActivity::class.java)
                        intent.putExtra("title", "WEEKEND")
                        intent.putExtra("category", "140")
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    } catch (e: ActivityNotFoundException) {
                        if (GlobalConstants.LOGENABLE) {
                            e.printStackTrace()
                        }
                    }

                    return true
                } else if (url.contains("/tag/")) {
                    val words = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val tokens = words[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (tokens.isNotEmpty()) {
                        val tagId = tokens[tokens.size - 1]
                        val intent = Intent(this@DetailsPage, MainActivity::class.java)
                        intent.putExtra("tag", tagId)
                        intent.putExtra("article_id", articleID)
                        if (GlobalConstants.hashTags.containsKey(tagId)) {
                            val tagDetails = GlobalConstants.hashTags[tagId]
                            intent.putExtra("title", if (tagDetails?.name == null) null else tagDetails.name.uppercase(Locale.getDefault()))
                        }
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                        return true
                    }
                } else if (url.contains("melmeria.gr")) {

                    // Other site URLs load in this WebView, with the marker added to the query
                    // when "nb_mobile_app=1" is missing. Returning true stops the WebView from also
                    // loading the unmarked URL.
                    view.loadUrl(if (url.contains("nb_mobile_app=1")) url else GlobalConstants.withMarker(url))
                    return true

                } else if (url.contains("nb_mobile_app")) {
                    val words = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val tokens = words[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (tokens.isNotEmpty()) {
                        val slug = tokens[tokens.size - 1]
                        val slugs = GlobalConstants.hashCategoriesSlug
                        if (slugs != null && slugs.size > 0) {
                            val categoryID = slugs[slug] //getSlug
                            if (categoryID != null) {
                                val myIntent = Intent(this@DetailsPage, MainActivity::class.java)
                                myIntent.putExtra("category", categoryID)
                                val hashMap = GlobalConstants.hashCategories

                                if (hashMap != null) {
                                    if (hashMap.containsKey(categoryID)) {
                                        val catObj = hashMap[categoryID]
                                        myIntent.putExtra("title", if (catObj?.name == null) null else catObj.name.uppercase(Locale.getDefault()))
                                    }
                                }

                                startActivity(myIntent)
                                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                                return true
                            }
                        }
                    }
                }
                // Unmatched URLs, such as a slug with no known category, fall back to the default,
                // which returns false so the WebView loads the URL.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        // With no "url" extra, nothing is loaded, and the WebView stays blank apart from the
        // drawer and footer.
        urlString?.let {
            webView.loadUrl(it)
        }

        mGestureDetector = GestureDetectorCompat(this, CustomGestureListener())
    }

    /**
     * Dispatches footer taps by view id. Any id not listed is ignored.
     */
    fun onFooterClick(view: View) {

        when (view.id) {

            R.id.browser_notification -> {

                val myintent = Intent(this, MainActivity::class.java)
                myintent.putExtra("title", "ΕΙΔΟΠΟΙΗΣΕΙΣ")
                // The notifications screen is opened through MainActivity with its CatID id and
                // type value, instead of loading it in the WebView.
                myintent.putExtra("category", GlobalConstants.CatID.NOTIFICATIONS.catID.toString())
                myintent.putExtra("catType", GlobalConstants.CatID.NOTIFICATIONS.value)
                startActivity(myintent)
            }

            // Reload is skipped while a load is in progress, so repeated taps do not restart the
            // page.
            R.id.browser_reload -> if (!isLoading) {
                webView.reload()
            }


            // Toggles Favorites for the current article and flips the heart at once. The id is
            // escaped with sqlEscapeString, so it is quoted as an SQL literal inside the delete
            // clause.
            R.id.browser_save -> if (articleID != null) {
                if (dbHandler.isArticleInTable("Favorites", articleID!!)) {
                    save.setImageResource(R.drawable.heart_icon_standar)
                    dbHandler.deleteToTable("Favorites", "article_id=" + DatabaseUtils.sqlEscapeString(articleID!!))
                } else {
                    save.setImageResource(R.drawable.heart_icon_selected)
                    dbHandler.insertArticleToFav(articleID!!, date)
                }
            }

            // The share text is a fixed sentence followed by the page URL from returnFormattedUrl.
            // If no installed app accepts ACTION_SEND for plain text, a toast is shown instead of
            // the chooser.
            R.id.browser_share -> {
                val shareText = "Βρήκα αυτό το άρθρο στο Melmeria και πιστεύω ότι θα το βρεις ενδιαφέρον. \n" + returnFormattedUrl()
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)


                val chooserIntent = Intent.createChooser(shareIntent, "Share via")

                if (chooserIntent.resolveActivity(packageManager) != null) {
                    startActivity(chooserIntent)
                } else {
                    Toast.makeText(this, "No app found to handle the share action", Toast.LENGTH_SHORT).show()
                }

            }

        }
    }

    /**
     * Returns the current WebView URL, or the launch URL if there is none, cut before
     * "?nb_mobile_app". For example, ".../x?nb_mobile_app=1&device=mobile" becomes ".../x". When
     * the marker follows another parameter, as in ".../x?p=2&nb_mobile_app=1", "?nb_mobile_app" is
     * not found and the URL is returned unchanged. The result is null only when both sources are
     * null.
     */
    private fun returnFormattedUrl(): String? {
        var shareURL = webView.url ?: urlString
        if (shareURL != null) {
            val variableIndex = shareURL.indexOf("?nb_mobile_app")
            if (variableIndex > 0) {
                shareURL = shareURL.substring(0, variableIndex)
            }
        }
        return shareURL
    }

    /**
     * Finishes this screen with the right-to-left transition. The edge swipe and the back arrow
     * with no history also arrive here.
     */
    public override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.fadeout)
        super.onBackPressed()
    }

    /**
     * Pauses the WebView's processing along with the activity. onResume resumes it.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * The ad views are destroyed before the activity, and a view that was never created is
     * skipped.
     */
    override fun onDestroy() {
        mAdTop?.destroy()
        mAdBottom?.destroy()
        super.onDestroy()
    }

    /**
     * Rebuilds the drawer, reports the screen view and refreshes the heart icon each time the
     * screen returns to the foreground, so changes made on other screens show up here.
     */
    override fun onResume() {
        super.onResume()
        webView.onResume()
        if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
            mDrawerLayout.closeDrawers()
        }

        // The drawer rebuild is posted to the main thread's queue, so it runs after onResume
        // returns. removeAllViews first prevents rows from being added twice on repeated resumes.
        val handler = Handler()
        handler.post {
            container.removeAllViews()
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            buildModel()
        }

        GlobalConstants.setSessionStatus(1, false, this)
        GlobalConstants.setSessionStatus(3, false, this)

        // One analytics screen view is sent per resume, not per page loaded inside the WebView.
        setArticleAnalyticForTitle()

        // Favorites may have changed on another screen, so the heart is read again from the table.
        if (articleID != null) {
            save.visibility = View.VISIBLE
            if (dbHandler.isArticleInTable("Favorites", articleID ?: "")) {
                save.setImageResource(R.drawable.heart_icon_selected)
            } else {
                save.setImageResource(R.drawable.heart_icon_standar)
            }
        } else {
            save.visibility = View.GONE
        }

        nc = NetworkConnectionMonitor(this)
    }

    /**
     * The back arrow walks the WebView history and finishes the screen only when there is no
     * earlier entry. searchClear empties the search field, and the TextWatcher then hides the
     * clear icon.
     */
    override fun onClick(v: View) {

        if (v === backArrow) {
            // currentIndex minus one is the previous history entry. That entry's URL is compared
            // with the current one to detect the unmarked copy that the redirect left behind.
            var currentIndex = webView.copyBackForwardList().currentIndex
            if (webView.canGoBack()) {
                val url: String? = webView.copyBackForwardList().getItemAtIndex(--currentIndex).url
                val weburl = webView.getUrl()
                if (weburl != null) {
                    // doUpdateVisitedHistory reloads any URL that lacks the marker with the marker
                    // added. That leaves an unmarked entry in the history right before its marked
                    // copy. When the previous entry with the marker added equals the current URL,
                    // one step back would land on the unmarked page, which redirects forward
                    // again, so two steps are taken.
                    if (url != null && GlobalConstants.withMarker(url) == weburl) {
                        webView.goBack()
                        webView.goBack()
                    } else {
                        webView.goBack()
                    }
                } else {
                    webView.goBack()
                }
            } else {
                onBackPressed()
            }

        } else if (v == searchClear) {
            search.setText("")
        }
    }

    /**
     * Fills the drawer container from categoriesInMenu. A null list does nothing. An empty list
     * asks the view model for categories, and onCatResponse calls this method again when they
     * arrive.
     */
    private fun buildModel() {
        val categoriesInMenu = GlobalConstants.categoriesInMenu
        if (categoriesInMenu != null) {
            if (categoriesInMenu.size > 0) {
                var count = 0
                // index is the position in categoriesInMenu, while count counts only the rows
                // actually added. Skipped entries advance index but not count.
                for ((index, item) in categoriesInMenu.withIndex()) {

                    // Null entries and entries with a null or empty name get no row.
                    if (item != null && item.categoriesData.name != null && !item.categoriesData.name.isEmpty()) {

                        val convertView = View.inflate(this, R.layout.drawer_list_item, null)
                        val text = convertView.findViewById<TextView>(R.id.catText)
                        val arrowContainer = convertView.findViewById<FrameLayout>(R.id.arrowContainer)
                        text.text = item.categoriesData.name
                        val arrow = convertView.findViewById<ImageView>(R.id.arrow)
                        val id = item.categoriesData.id.toString()
                        if (item.categoriesData.id != null) {
                            // The four fixed categories and the home type get a dark background,
                            // white text and an icon. Each of them has a top separator added above
                            // it instead of the regular separator.
                            if (id.equals(GlobalConstants.CatID.ROH.catID.toString(), ignoreCase = true)
                                    || id.equals(GlobalConstants.CatID.FAMOUS.catID.toString(), ignoreCase = true)
                                    || id.equals(GlobalConstants.CatID.TRENDING.catID.toString(), ignoreCase = true)
                                    || id.equals(GlobalConstants.CatID.NOTIFICATIONS.catID.toString(), ignoreCase = true)
                                    || item.type.equals("home", ignoreCase = true)) {
                                if (id.equals(GlobalConstants.CatID.NOTIFICATIONS.catID.toString(), ignoreCase = true)) {
                                    text.setTextColor(resources.getColor(R.color.white_color))
                                    arrow.visibility = View.VISIBLE
                                    arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.notifications_icon, null))
                                    convertView.setBackgroundColor(Color.parseColor("#8A8A8A"))
                                    addTopItemsSeparator()

                                } else if (item.type.equals("home", ignoreCase = true)) {
                                    arrow.visibility = View.VISIBLE
                                    arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.home_icon, null))
                                    text.setTextColor(resources.getColor(R.color.white_color))
                                    convertView.setBackgroundColor(Color.parseColor("#222222"))
                                    addTopItemsSeparator()

                                } else if (id.equals(GlobalConstants.CatID.ROH.catID.toString(), ignoreCase = true)) {
                                    arrow.visibility = View.VISIBLE
                                    arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.roh_icon, null))
                                    text.setTextColor(resources.getColor(R.color.white_color))
                                    convertView.setBackgroundColor(Color.parseColor("#222222"))
                                    addTopItemsSeparator()

                                } else if (id.equals(GlobalConstants.CatID.TRENDING.catID.toString(), ignoreCase = true)) {
                                    arrow.visibility = View.VISIBLE
                                    arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.trending_icon, null))
                                    text.setTextColor(resources.getColor(R.color.white_color))
                                    convertView.setBackgroundColor(Color.parseColor("#222222"))
                                    addTopItemsSeparator()

                                } else if (id.equals(GlobalConstants.CatID.FAMOUS.catID.toString(), ignoreCase = true)) {
                                    arrow.visibility = View.VISIBLE
                                    arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.famous_icon, null))
                                    text.setTextColor(resources.getColor(R.color.white_color))
                                    convertView.setBackgroundColor(Color.parseColor("#222222"))
                                    addTopItemsSeparator()
                                } else {
                                    convertView.setBackgroundColor(Color.parseColor("#F7F7F7"))
                                    arrow.visibility = View.INVISIBLE
                                }
                            } else {
                                // Plain rows get a separator above them from the seventh added row
                                // onward. Rows at count 0 to 5 have none, and the row added at
                                // count 6 is the first to have one.
                                if (count > 5 && count <= categoriesInMenu.size) {
                                    addSeparator()
                                }
                            }
                        } else {
                            if (count > 5 && count <= categoriesInMenu.size) {
                                addSeparator()
                            }
                        }
                        // The tag holds this row's position in categoriesInMenu, and onSwap uses
                        // it as a list index, so skipped items keep their own places.
                        setNoteIndex(convertView, index, null)
                        // The row is registered with the drag container together with its icon
                        // frame. Separators are added with plain addView.
                        container.addDragView(convertView, arrowContainer)
                        // Tapping the text navigates through onActionClick with the entry captured
                        // in this pass of the loop.
                        text.setOnClickListener { onActionClick(item) }
                        count++
                    }
                }

                container.setContainerScrollView(scrollSlideMenu)
                // On a swap, the two rows exchange their list entries and tags. For example, if
                // the row tagged 2 swaps with the row tagged 5, list[5] receives the first row's
                // category and that row is retagged 5, while list[2] receives the second row's
                // category and that row is retagged 2.
                container.setOnViewSwapListener(object : DragLinearLayout.OnViewSwapListener {
                    override fun onSwap(firstView: View?, firstPosition: Int, secondView: View?, secondPosition: Int) {
                        if (firstView != null && secondView != null) {
                            val firstIndex = getNoteIndex(firstView)
                            val secondIndex = getNoteIndex(secondView)
                            // The lock object is the listener itself, and only this method locks
                            // on it.
                            synchronized(this) {
                                val firstCat = categoriesInMenu[firstIndex]
                                val secondCat = categoriesInMenu[secondIndex]

                                setNoteIndex(firstView, secondIndex, firstCat)
                                setNoteIndex(secondView, firstIndex, secondCat)
                            }

                            // The new order is saved 100 ms after each swap, in a fresh
                            // StoreCategoriesTask that rewrites the whole Categories table.
                            Handler().postDelayed({ StoreCategoriesTask().execute() }, 100)
                        }
                    }
                })

                noteCount = categoriesInMenu.size
            } else {
                // An empty menu list starts a categories fetch. The drawer stays empty until a
                // response arrives.
                getCategories()
            }
        }
    }

    /**
     * The separator is inflated with the container as parent, so it gets matching layout params,
     * and attachToRoot is false so it is added exactly once, by addView.
     */
    private fun addSeparator() {
        //add line separator
        val li = LayoutInflater.from(this@DetailsPage)
        val view = li.inflate(R.layout.home_separator, container, false)
        container.addView(view)
    }

    private fun addTopItemsSeparator() {
        //add line separator for top items
        val li = LayoutInflater.from(this@DetailsPage)
        val view = li.inflate(R.layout.home_separator, container, false)
        val separator = view.findViewById<FrameLayout>(R.id.line_separator)

        // From API level 23 onward, the line inside the top-item separator is hidden, and only the
        // rest of the inflated layout is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            separator.visibility = View.GONE
        }
        container.addView(view)
    }

    /**
     * Menu entries with a URL open in a new DetailsPage, with the marker added. Entries without
     * one open MainActivity for their category. The drawer is closed first in both cases.
     */
    private fun onActionClick(catMenu: CategoryMenu) {
        mDrawerLayout.closeDrawer(scrollSlideMenu)

        if (catMenu.url != null && !catMenu.url.isEmpty()) {

            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", GlobalConstants.withMarker(catMenu.url))
            intent.putExtra("title", catMenu.categoriesData.name)
            intent.putExtra("analyticTitle", catMenu.categoriesData.name)
            intent.putExtra("articleTitle", catMenu.categoriesData.name)
            startActivity(intent)
            this@DetailsPage.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        } else {
            val myintent = Intent(this@DetailsPage, MainActivity::class.java)
            // The home entry clears the task and starts MainActivity in a new one, so back
            // navigation cannot return to earlier screens. It sends the type instead of a title.
            if (catMenu.type != null && catMenu.type.equals(GlobalConstants.CatID.HOME.value, ignoreCase = true)) {
                myintent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                myintent.putExtra("category", catMenu.categoriesData.id.toString())
                myintent.putExtra("catType", catMenu.type)//send this just a type
            } else {
                myintent.putExtra("title", catMenu.categoriesData.nameLowerCase)

                myintent.putExtra("category", catMenu.categoriesData.id.toString())
            }
            startActivity(myintent)
            this@DetailsPage.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        }
    }

    /**
     * Opens the search results in a new DetailsPage. The query is percent-encoded with Uri.encode,
     * so "red shoes" is sent as "red%20shoes", and the app marker is added directly to the URL.
     */
    private fun performSearch() {
        val intent = Intent(this@DetailsPage, DetailsPage::class.java)
        intent.putExtra("url", "https://www.melmeria.gr/search?q=" + Uri.encode(search.text.toString()) + "&nb_mobile_app=1&device=mobile")
        intent.putExtra("title", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("analyticTitle", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("articleTitle", "ΑΝΑΖΗΤΗΣΗ")
        startActivity(intent)
        this@DetailsPage.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }

    /**
     * Only intents with a "com.parse.Data" string extra are acted on. The new intent is handled
     * here, and the activity keeps the intent it was started with.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            val notificationData = extras.getString("com.parse.Data")
            if (notificationData != null) {
                handleParsePushNotification(notificationData)
            }
        }
    }

    /**
     * Parses the push payload and asks before opening it. JSONObject.getString throws when "url"
     * or "alert" is missing, and that JSONException is caught, so such a payload shows no dialog
     * at all.
     */
    private fun handleParsePushNotification(notificationData: String?) {
        try {
            val jsonObject = if (notificationData != null) JSONObject(notificationData) else null
            val data = jsonObject?.getString("url")

            val alert = jsonObject?.getString("alert")
            val yesTitle = getString(R.string.view_article)
            val noTitle = getString(R.string.cancel)

            // Show push data details and ask user if he want's to open data
            showDialog(null, alert, noTitle, yesTitle, {}, {
                //report event
                GlobalConstants.analyticsSendEvent(this, "ui_action", "push_notification_read", alert)
                // User agreed to load data in app
                if (data != null) {
                    // Store links open in an outside app in a new task. Any other URL opens in a
                    // fresh DetailsPage, with the marker added and "push" as its analytics title.
                    if (data.contains("play.google.com")) {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(data)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(i)
                    } else {
                        val intent = Intent(this, DetailsPage::class.java)
                        intent.putExtra("url", GlobalConstants.withMarker(data))
                        intent.putExtra("analyticTitle", "push")
                        intent.putExtra("articleTitle", alert)
                        startActivity(intent)
                        this@DetailsPage.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    }
                }
            })
        } catch (e: JSONException) {

        }

    }

    /**
     * Builds the analytics path from the two titles, with a fixed default screen title when
     * analyticTitle is null or empty.
     */
    private fun setArticleAnalyticForTitle() {
        val message: String
        val screenTitle: String
        if (analyticTitle == null || analyticTitle!!.isEmpty()) {
            screenTitle = "Αρχική"
        } else {
            screenTitle = analyticTitle as String
        }
        // With analyticTitle "Sports" and articleTitle "Goal", the path is "/Sports/Goal". When
        // the titles are equal, ignoring case, it is just "/Sports".
        if (!screenTitle.isNullOrEmpty() && !screenTitle.equals(articleTitle, ignoreCase = true)) {
            message = "/$screenTitle/$articleTitle"
        } else {
            message = "/$screenTitle"
        }

        if (GlobalConstants.LOGENABLE) {
            Log.v("ARTICLE ANALYTICS", message)
        }
        GlobalConstants.analyticsSendView(this, message)
    }

    /**
     * Tags the row with a list index. When a category is given, it is also written into
     * categoriesInMenu at that index, and onSwap relies on this to keep the list order equal to
     * the row order.
     */
    private fun setNoteIndex(v: View, index: Int, category: CategoryMenu?) {
        v.tag = index
        if (category != null) {
            val categoriesInMenu = GlobalConstants.categoriesInMenu
            categoriesInMenu?.set(index, category)
        }
    }

    /**
     * An untagged view returns -1. Rows created by buildModel always carry an Int tag.
     */
    private fun getNoteIndex(v: View): Int {
        val tag = v.tag ?: return -1
        return tag as Int
    }

    private fun getCategories() {
        viewModel.getCategories()
    }

    /**
     * Builds the lookup maps from a non-empty response and then rebuilds the drawer. Keys are ids
     * as strings, so a duplicated id keeps the last entry. An empty response is treated like a
     * failure.
     */
    private fun onCatResponse(response: CategoriesResponse) {
        if (!response.data.isEmpty()) {
            // Only categories whose useInMenu is exactly true go into the menu, and a null value
            // excludes the category.
            val categoriesInMenuArray = response.data.filter { it.useInMenu == true }
            val categoriesInMenuHash = categoriesInMenuArray.associateTo(HashMap()) { Pair(it.id.toString(), it) }
            // The slug map sends a slug to a category id, as used by shouldOverrideUrlLoading.
            // Categories without a slug all share one fallback key, so only the last of them is
            // kept.
            val categoriesSlugsHash = response.data.associateTo(HashMap()) { Pair(it.slug ?: "", it.id.toString()) }
            val tempHashCat = response.data.associateTo(HashMap()) { Pair(it.id.toString(), it) }
            // Only categories with a positive parent id count as children.
            val categoriesHasParent = response.data.filter { it.parent != null && it.parent > 0 }.associateTo(HashMap()) { Pair(it.id.toString(), it) }
            GlobalConstants.hashCategoriesMenu = categoriesInMenuHash
            GlobalConstants.setCategoriesMenu(this, categoriesInMenuArray)
            GlobalConstants.hashCategoriesSlug = categoriesSlugsHash
            GlobalConstants.hashCategoriesHasParent = categoriesHasParent
            GlobalConstants.hashCategories = tempHashCat
            buildModel()
        } else {
            onCatFailResponse()
        }
    }

    /**
     * Shows an error dialog with a retry button that asks the view model for categories again. The
     * answer returns through the categoriesData observer. The dialog has no cancel button.
     */
    private fun onCatFailResponse() {
        showDialog(
                null,
                if (nc?.hasConnection() == true) {
                    getString(R.string.error_message)
                } else {
                    getString(R.string.network_error)
                },
                null,
                getString(R.string.retry), null,
                {
                    viewModel.getCategories()
                }, false)
    }

    /**
     * Detects a rightward fling that starts near the left edge and treats it as back navigation.
     */
    inner class CustomGestureListener : GestureDetector.SimpleOnGestureListener() {

        private val swipeMinDistance = 120
        private val swipeMaxOffPath = 250
        private val swipeThresholdVelocity = 150
        /**
         * The edge zone is 24 dp, converted to pixels, so on a screen with density 2 a fling must
         * start within 48 px of the left edge.
         */
        private val swipeStartOffset = 24 * this@DetailsPage.resources.displayMetrics.density


        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                // Flings that move more than 250 px vertically are ignored, so mostly vertical
                // scrolls never count as back. A missing start event is treated as a start at 0.
                if (Math.abs((e1?.y ?: 0f) - e2.y) > swipeMaxOffPath) {
                    return false
                }
                // With density 2, a fling from x=30 to x=200 and a horizontal speed of 800 px/s
                // passes all three checks (30 < 48, 170 > 120, 800 > 150) and calls onBackPressed.
                // Returning false leaves the fling to the WebView as well.
                if ((e1?.x ?: 0f) < swipeStartOffset && e2.x - (e1?.x ?: 0f) > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                    onBackPressed()
                }
            } catch (e: Exception) {
            }

            return false
        }

        /**
         * Returns true for every down event. The WebView touch listener ignores the detector's
         * results and always returns false.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    private fun onResponseTitle(response: ArticlesResponse) {
        val articleTitle: String?
        val articlesRecord: ArticleData = response.data[0]
        articleTitle = if (articlesRecord.title == null || articlesRecord.title.isEmpty()) {
            null
        } else {
            articlesRecord.title
        }
        if (articleTitle != null) {
        }
    }

    /**
     * Creates the top and bottom banners with their own ad unit ids and inserts both into
     * root_view. Each is loaded only when its application flag equals 1 and is hidden otherwise.
     */
    private fun initAds() {

        val mCxt: Context = this
        val adDetailsZone = GlobalConstants.getAdDetailsZone(mCxt, false)
        val adDetailsZoneTop = GlobalConstants.getAdDetailsZone(mCxt, true)

        //Load Top
        mAdTop = AdManagerAdView(mCxt)
        mAdTop?.setAdSizes(AdSize.SMART_BANNER)
        mAdTop?.setAdUnitId(adDetailsZoneTop)

        //Load Bottom
        mAdBottom = AdManagerAdView(mCxt)
        mAdBottom?.setAdSizes(AdSize.SMART_BANNER)
        mAdBottom?.setAdUnitId(adDetailsZone)
        val adRequest = AdManagerAdRequest.Builder().build()
        val linearLayout = findViewById<LinearLayout>(R.id.root_view)
        var layoutParams: LinearLayout.LayoutParams
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mAdTop?.layoutParams = layoutParams
        // The top banner is inserted at index 0. The bottom banner is inserted at index 2 after
        // that, so children [A, B] become [top, A, bottom, B], and the bottom banner sits right
        // after the first original child.
        linearLayout.addView(mAdTop, 0)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mAdBottom?.layoutParams = layoutParams
        linearLayout.addView(mAdBottom, 2)

        // Top Ad Listener
        if (NBApplication.instance?.adtop == 1) {
            // A failure to load the top banner hides it and sends an analytics event with the raw
            // error code and the device info.
            try {
                mAdTop?.loadAd(adRequest)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            mAdTop?.visibility = View.VISIBLE
            mAdTop?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    mAdTop?.visibility = View.GONE
                    GlobalConstants.analyticsSendEvent(this@DetailsPage, "promo", "ad_failed", "adUnitId=$adDetailsZoneTop&error=${loadAdError.code}" + GlobalConstants.getDeviceInfo(this@DetailsPage))
                }
            }
        } else {
            mAdTop?.visibility = View.GONE
        }

        // Bottom Ad Listener
        if (NBApplication.instance?.adbottom == 1) {
            // The bottom banner reports failures in the same way, but with the error name instead
            // of the number.
            mAdBottom?.loadAd(adRequest)
            mAdBottom?.visibility = View.VISIBLE
            mAdBottom?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    mAdBottom?.visibility = View.GONE
                    var error: String? = null
                    // Load error codes 0..3 map to the legacy error names
                    when (loadAdError.code) {
                        0 -> error = AdRequest.ErrorCode.INTERNAL_ERROR.name
                        1 -> error = AdRequest.ErrorCode.INVALID_REQUEST.name
                        2 -> error = AdRequest.ErrorCode.NETWORK_ERROR.name
                        3 -> error = AdRequest.ErrorCode.NO_FILL.name
                    }
                    // Codes outside 0 to 3 leave error null, so the event text then contains
                    // "error=null".
                    GlobalConstants.analyticsSendEvent(this@DetailsPage, "promo", "ad_failed", "adUnitId=$adDetailsZone&error=$error" + GlobalConstants.getDeviceInfo(this@DetailsPage))
                }
            }
        } else {
            mAdBottom?.visibility = View.GONE
        }
    }

    /**
     * Rewrites the Categories table from categoriesInMenu in its current order. onSwap starts it
     * after each reorder.
     */
    inner class StoreCategoriesTask : AsyncTask<URL?, Int?, Long?>() {

        override fun onPostExecute(result: Long?) {

        }

        /**
         * The table is emptied first and then filled again in list order, skipping null entries. A
         * null list leaves the table empty.
         */
        override fun doInBackground(vararg urls: URL?): Long? {
            //delete all from table before insert any
            dbHandler.deleteToTable("Categories", null)

            //insert categories
            val categoriesInMenu = GlobalConstants.categoriesInMenu
            if (categoriesInMenu != null) {
                val menuCount = categoriesInMenu.size
                for (i in 0 until menuCount) {
                    if (categoriesInMenu[i] == null) continue

                    var catId = categoriesInMenu[i].categoriesData.id.toString()
                    val catName = categoriesInMenu[i].categoriesData.name

                    // Rows whose names match a fixed set of names, ignoring case, are stored under
                    // the matching CatID id instead of their own id.
                    if (catName.equals("ΚΕΝΤΡΙΚΗ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.HOME.catID.toString()
                    } else if (catName.equals("ΕΙΔΟΠΟΙΗΣΕΙΣ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.NOTIFICATIONS.catID.toString()
                    } else if (catName.equals("ΠΡΟΣΦΑΤΑ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.RECENT.catID.toString()
                    } else if (catName.equals("ΔΗΜΟΦΙΛΗ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.FAMOUS.catID.toString()
                    } else if (catName.equals("ΖΩΔΙΑ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.ZODIACS.catID.toString()
                    } else if (catName.equals("ΕΦΗΜΕΡΙΔΕΣ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.NEWSPAPERS.catID.toString()
                    } else if (catName.equals("ΠΡΟΤΕΙΝΟΜΕΝΑ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.RECOMMENDED.catID.toString()
                    } else if (catName.equals("ΡΟΗ ΕΙΔΗΣΕΩΝ", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.ROH.catID.toString()
                    } else if (catName.equals("TRENDING", ignoreCase = true)) {
                        catId = GlobalConstants.CatID.TRENDING.catID.toString()
                    }

                    dbHandler.insertCateg(catId, catName)
                }
            }
            return null
        }
    }

    /**
     * Rewrites the Recent table. The row matching articleID moves to the front, and when isNew is
     * set the new article is placed before everything else.
     */
    inner class UpdateRecentTask(var isNew: Boolean, var newArticle: ArticleRecentData?) : AsyncTask<URL?, Int?, Long?>() {

        override fun doInBackground(vararg params: URL?): Long? {
            var articleRecord: ArticleRecentData
            val tempList = ArrayList<ArticleRecentData>()
            val aTable: Cursor?

            try {
                aTable = dbHandler.getATable("Select * FROM Recent")
                if (aTable != null) {
                    while (aTable.moveToNext()) {
                        val rowId = aTable.getString(aTable.getColumnIndex("article_id"))
                        val rowDate = aTable.getString(aTable.getColumnIndex("date"))
                        articleRecord = ArticleRecentData(rowId, rowDate)
                        // Rows matching the current articleID, ignoring case, are moved to the
                        // front. For rows [5, 9, 12] with articleID 9, the new order is [9, 5,
                        // 12]. If several rows match, the last one read ends up first.
                        if (rowId.equals(articleID, ignoreCase = true)) {
                            tempList.add(0, articleRecord)
                        } else {
                            tempList.add(articleRecord)
                        }
                    }
                    aTable.close()
                }

                // All rows are deleted before the reordered list is written back, so the table
                // holds exactly tempList afterwards.
                dbHandler.deleteToTable("Recent", null)

                // A new article is known not to be in the table, so for rows [5, 9, 12] and new
                // article 20 the result is [20, 5, 9, 12].
                if (isNew && newArticle != null) {
                    tempList.add(0, newArticle!!)
                }

                for (i in 0 until tempList.size) {
                    dbHandler.insertArticleToRec(tempList[i].id, tempList[i].date)
                }

            } catch (e: IllegalStateException) {
                // An IllegalStateException from the cursor or the table is only printed, and the
                // task then returns null as usual.
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Long?) {}

    }
}
