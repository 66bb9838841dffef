/*
 * Shows an article list for the home feed, a category, a tag, or stored favourites and recent
 * items, with customLoadMoreDataFromApi choosing the source from the launch extras. Requests go
 * through MainViewModel, and each answer comes back on a LiveData observer that acts only while
 * the view model's observeLiveData flag is set, so every request is preceded by observeLiveData().
 * The handlers build or extend the MainAdapter, advance the page field and send item taps to
 * DetailsPage. An endless scroll listener asks for further pages and drives the home screen's
 * bubble strip. The side drawer is rebuilt from GlobalConstants.categoriesInMenu on each resume,
 * and drag swaps reorder that list and save it through a background task.
 */
package gr.melmeria.melmeriaApp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.material.switchmaterial.SwitchMaterial
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.databinding.ActivityMainBinding
import gr.melmeria.melmeriaApp.entities.SplashAd
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.ActionBarListener
import gr.melmeria.melmeriaApp.listeners.EndlessScrollListener
import gr.melmeria.melmeriaApp.listeners.SwipeDismissListViewTouchListener
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticleHeaderData
import gr.melmeria.melmeriaApp.models.ArticleTagDetails
import gr.melmeria.melmeriaApp.models.ArticlesHomeResponse
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesData
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.notifications.PushManager
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.ui.MainViewModel
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Request code sent with the POST_NOTIFICATIONS request made in
 * checkAndroid13PushNotificationsPermission.
 */
private const val PERMISSION_REQUEST_POST_NOTIFICATIONS = 1

class MainActivity : BaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Activity-scoped view model from viewModels(). Every list, title, alert and category request
     * goes through it, and the LiveData fields observed in onCreate carry the answers back.
     */
    private val viewModel: MainViewModel by viewModels()
    /**
     * Tag id from the launch extras. Without a category it selects the tag branch of
     * customLoadMoreDataFromApi, and setListAnalyticForTitle looks up its name in
     * GlobalConstants.hashTags.
     */
    private var tag: String? = null
    lateinit var sideMenuIcon: ImageView
    lateinit var searchClear: ImageView
    private lateinit var backArrow: ImageView
    private lateinit var alertShadow: ImageView

    lateinit var categoryTitleLayout: LinearLayout
    lateinit var notificationStateView: LinearLayout
    lateinit var notificationSwitchMaterial: SwitchMaterial

    /**
     * Holds only bubble1 to bubble4, so selectBubble's useful range is 0 to 3. bubbleRoh has no
     * entry here, and index 4 leaves all four bubbles unhighlighted.
     */
    private lateinit var bubbles: List<LinearLayout>
    private lateinit var bubblesUnderline: List<ImageView>
    lateinit var bubbleUnderlineLayout: LinearLayout
    private lateinit var bubbleLine: View
    lateinit var bubblesLayout: LinearLayout
    private lateinit var bubbleRoh: LinearLayout
    private lateinit var bubble1: LinearLayout
    private lateinit var bubble2: LinearLayout
    private lateinit var bubble3: LinearLayout
    private lateinit var bubble4: LinearLayout

    /**
     * Holds five text views with bubbleRoh's last, one more than bubbles has; initBubbles writes
     * titles to the first four only.
     */
    private lateinit var bubbleTexts: List<TextView>
    /**
     * Index of the highlighted bubble. onScroll compares against it before calling selectBubble,
     * so repeated scroll callbacks on the same top row do not redraw the strip.
     */
    private var selectedBubbleIndex = 0

    lateinit var alert: View
    private lateinit var alertText: TextView
    private lateinit var alertLeftArrow: ImageView
    private lateinit var alertRightArrow: ImageView

    private lateinit var container: DragLinearLayout
    private lateinit var scrollSlideMenu: ScrollView

    /**
     * Read from R.bool.isTablet in onCreate. It is handed to most adapters and turns on the bubble
     * titles in initBubbles.
     */
    var isTablet = false
    /**
     * Page number the next answer is taken as. It starts at 1, rises by one after each non-empty
     * page in onResponse or onCategoriesArticleResponse, and is reset to 1 by
     * customLoadMoreDataFromApi while a refresh runs. Page 1 makes the handlers build a fresh list
     * and ask for alerts.
     */
    private var page = 1
    /**
     * Total articles for the current list, from the server or, for database lists, the table's row
     * count. onLoadMore stops paging once the adapter holds this many articles.
     */
    private var totalRecords: Int = 0
    private var url: String? = null
    /**
     * From the openExternally extra: when true, the url extra goes to an external browser instead
     * of DetailsPage.
     */
    private var openInExternalBrowser = false

    lateinit var mDrawerLayout: DrawerLayout
    lateinit var myList: ListView

    private lateinit var imageLoader: ImageLoader
    private lateinit var displayImageOptions: DisplayImageOptions

    private lateinit var mAdViewHome: AdManagerAdView

    lateinit var search: EditText
    lateinit var searchButton: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var settings: TextView
    private lateinit var terms: TextView
    private lateinit var contact: TextView
    private lateinit var recent: TextView
    private lateinit var favourites: TextView
    private lateinit var swipeLayout: SwipeRefreshLayout

    /**
     * Scroll-driven bubble highlighting stays off until initBubbles runs or a bubble is tapped, so
     * onScroll leaves the strip alone before the home feed has arrived.
     */
    private var rollingAllowed: Boolean = false
    private lateinit var endlessListenerObject: EndlessScrollListener

    private lateinit var mDrawerToggle: ActionBarDrawerToggle

    /**
     * Launch extras that, together with tag, choose the branch of customLoadMoreDataFromApi.
     * catType is overwritten with "home" there when the home feed loads.
     */
    private var categoryId: String? = null
    private var catType: String? = null
    private var title: String? = null
    private var articleID: String? = null
    private var deepLinkData: String? = null

    // Internet state object.
    private lateinit var nc: NetworkConnectionMonitor

    // Databse handler.
    private lateinit var dbHandler: DataBaseHandler

    // SharedPreferences
    private lateinit var prefs: SharedPreferences
    /**
     * Push choice shown on the notifications screen's switch; it stays null on every other screen.
     */
    private var receiveValue: Boolean? = null

    // Notifications data.
    private var pushURL: String? = null

    private lateinit var binding: ActivityMainBinding

    /**
     * Interstitial loaded by initInterstitialAd. It stays null until a load succeeds and is set
     * back to null on failure, so readers must null-check it.
     */
    var mAdManagerInterstitialAd: AdManagerInterstitialAd? = null
    /**
     * True while a header view is attached. Tap and swipe handlers then subtract one from any
     * position above 0 before looking up the article; for example, list position 3 is article 2.
     */
    private var hasHeader = false
    /**
     * Set to true in getArticlesFromDB only for the favourites category. It turns on
     * swipe-to-delete and the favourites hint header in the response handlers.
     */
    private var isFromStored = false
    /**
     * Set by getArticlesFromDB. Once true, onResponse takes totalRecords from dbRecords instead of
     * the server's article total.
     */
    private var useDB = false
    private var doRefresh = false
    /**
     * Page count of the last response; when page equals it, the loading footer is removed.
     */
    private var totalPages = 0
    /**
     * Articles of the last alert response, assigned in onResponseAlert and read by the alert
     * strip's text and arrows. Being lateinit, it must be assigned before either is tapped.
     */
    private lateinit var alertsList: ArrayList<ArticleData>
    private var mAdapter: MainAdapter? = null
    private var header: View? = null
    private lateinit var footer: View
    /**
     * Position in alertsList of the alert on screen; the arrow handling keeps it between 0 and
     * alertSize - 1.
     */
    private var alertIndex = 0
    /**
     * Row count of the Favorites or Recent table, taken in getArticlesFromDB.
     */
    private var dbRecords = 0
    private var alertSize = 0
    /**
     * True while the home feed is shown. When it is set, onActionClick skips reopening home, and
     * onResume passes it to checkRefreshTimer.
     */
    private var homePage = false
    /**
     * Preference key read with a default of true; the favourites list shows the swipe-to-delete
     * hint header only while it is true.
     */
    private val REMOVE_DELETE_INFO_KEY = "removeDeleteInfo"

    companion object {
        /**
         * Extra carrying a deep link string that onCreate passes to handleDeepLink.
         */
        const val EXTRA_DEEP_LINK_DATA = "EXTRA_DEEP_LINK_DATA"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before any view field below is read from
        // it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isTablet = resources.getBoolean(R.bool.isTablet)

        myList = binding.mainView.listView

        progressBar = binding.mainView.progressBar
        alert = findViewById<View>(R.id.alert)
        // Initialise default SharedPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The arrows and the alert text share this activity's onClick, which steps through
        // alertsList or opens the alert on screen.
        alertText = binding.mainView.alert.alertText
        alertRightArrow = binding.mainView.alert.rightArrow
        alertLeftArrow = binding.mainView.alert.leftArrow
        alertRightArrow.setOnClickListener(this)
        alertLeftArrow.setOnClickListener(this)
        alertText.setOnClickListener(this)

        // Evaluate rate
        GlobalConstants.checkRate(this)

        backArrow = binding.toolBar.back
        sideMenuIcon = binding.toolBar.imageView2
        mDrawerLayout = binding.mainView.drawerLayout
        scrollSlideMenu = binding.mainView.scrollContainer
        container = binding.mainView.leftDrawerContainer
        search = binding.mainView.search

        searchButton = binding.mainView.searchButton
        searchClear = binding.mainView.searchClear
        settings = binding.mainView.settings
        terms = binding.mainView.terms
        contact = binding.mainView.contact
        favourites = binding.mainView.favourites
        recent = binding.mainView.recent
        swipeLayout = binding.mainView.swipeContainer
        alertShadow = binding.mainView.alertShadow
        notificationStateView = binding.mainView.notificationsState

        notificationSwitchMaterial = binding.mainView.switchMaterial

        categoryTitleLayout = binding.mainView.categoryTitleLayout
        bubblesLayout = binding.mainView.bubblesLayout
        bubbleRoh = binding.mainView.bubbleRoh.root
        bubble1 = binding.mainView.bubble1.root
        bubble2 = binding.mainView.bubble2.root
        bubble3 = binding.mainView.bubble3.root
        bubble4 = binding.mainView.bubble4.root
        bubbles = listOf(bubble1, bubble2, bubble3, bubble4)
        bubblesUnderline = listOf(
            binding.mainView.bubbleUnderline1,
            binding.mainView.bubbleUnderline2,
            binding.mainView.bubbleUnderline3,
            binding.mainView.bubbleUnderline4
        )
        bubbleUnderlineLayout = binding.mainView.bubbleUnderlineLayout
        bubbleTexts = listOf(
            bubble1.findViewById(R.id.bubble_text),
            bubble2.findViewById(R.id.bubble_text),
            bubble3.findViewById(R.id.bubble_text),
            bubble4.findViewById(R.id.bubble_text),
            bubbleRoh.findViewById(R.id.bubble_text)
        )
        bubbleLine = binding.mainView.bubbleLine

        // Check Internet state.
        nc = NetworkConnectionMonitor(this)

        // ImageLoader
        displayImageOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build()

        val config =
                ImageLoaderConfiguration.Builder(applicationContext).defaultDisplayImageOptions(
                        displayImageOptions
                ).build()
        // ImageLoader is a process-wide singleton. It is initialised before DownloadFilesTask
        // starts, because that task's background work loads the splash image through it.
        imageLoader = ImageLoader.getInstance()
        imageLoader.init(config)
        // Fetch data for the app (the task saves the splash image through imageLoader)
        DownloadFilesTask().execute()
        // Observe the view model data.
        Handler().postDelayed({ startInitialLoad()
        }, 1000)
        // The first load runs one second after onCreate through the Handler above. These observers
        // are registered synchronously before that, so they exist when its answer arrives.
        // homeData and favoriteData both end in onResponse. Every handler except the title one
        // checks and clears the view model's single observeLiveData flag, so one armed request is
        // answered by whichever of those streams delivers first.
        viewModel.homeData.observe(this, Observer { handleArticlesResponse(it)
        })
        viewModel.titleData.observe(this, Observer { handleTitleResponse(it)
        })
        viewModel.alertData.observe(this, Observer { handleAlertResponse(it)
        })
        viewModel.categoryData.observe(this, Observer { handleCategoryArticlesResponse(it)
        })
        viewModel.categoriesData.observe(this, Observer { handleCategoriesResponse(it)
        })
        viewModel.favoriteData.observe(this, Observer { handleArticlesFallbackResponse(it)
        })
        viewModel.newHomeData.observe(this, Observer { handleCmsHomeResponse(it)
        })

        // Open helper and database.
        dbHandler = DataBaseHandler.getInstance(this)


        // Registers this activity as the refresh listener and leaves pull-to-refresh disabled
        // until onScroll sees the list at its top.
        initSwipeOptions()

        // Parse the bundle and extract the extra
        val extras = intent.extras
        if (extras != null) {
            // The keys read are category, catType, title, tag, article_id, the push payload, url
            // and openExternally. Each stays null when absent, or false for openExternally.
            categoryId = extras.getString("category")
            catType = extras.getString("catType")
            title = extras.getString("title")
            tag = extras.getString("tag")
            articleID = extras.getString("article_id")
            pushURL = extras.getString("com.parse.Data")
            url = extras.getString("url")
            openInExternalBrowser = extras.getBoolean("openExternally")

            deepLinkData = extras.getString(EXTRA_DEEP_LINK_DATA)
        }

        // If the action bar icon is clicked we need to refresh the category.
        if (categoryId != null && catType != GlobalConstants.CatID.HOME.value) {
            // On a category screen the logo opens a new MainActivity on top of this one. It
            // carries the same category, title, tag and article id, plus a refresh flag.
            binding.toolBar.logoTitle.setOnClickListener {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("refresh", true)
                intent.putExtra("category", categoryId)
                intent.putExtra("title", title)
                intent.putExtra("tag", tag)
                articleID?.let { intent.putExtra("article_id", it) }
                startActivity(intent)
            }
        } else {
            // Elsewhere the logo goes home. CLEAR_TOP with NEW_TASK returns to a MainActivity
            // already in the task and drops the activities above it, and finish() closes this one.
            binding.toolBar.logoTitle.setOnClickListener {
                val intent = Intent(this, MainActivity::class.java)
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Add new Flag to start new Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Start main Activity.
                startActivity(intent)

                finish()
            }

        }
        // A url extra opens at once, in an external browser or in DetailsPage without ads, while
        // this activity keeps building its own list underneath.
        if (!url.isNullOrEmpty()) {
            if (openInExternalBrowser) {
                // show in external browser if openExternally is true.
                val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(browse)
            } else {
                // show in webview
                val i = Intent(this, DetailsPage::class.java)
                i.putExtra("url", url)
                i.putExtra("showAds", false)
                startActivity(i)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            }
        }
        // initAds must run before the layout branches below. They set mAdViewHome's visibility and
        // would hit the unassigned lateinit otherwise.
        initAds()

        // The interstitial unit depends on categoryId, so this runs after the extras are read.
        initInterstitialAd()

        // Notifications
        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)

        // On the notifications screen, when the system allows notifications, the stored choice
        // defaults to on and decides the push state. When the system blocks them, the stored
        // choice defaults to off and push is switched off whatever was stored.
        if (!catType.isNullOrEmpty() && catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, true)) {
            if (notificationManagerCompat.areNotificationsEnabled()) {
                receiveValue = prefs.getBoolean("receivePush", true)
                if (receiveValue == true) {
                    PushManager.enablePushNotifications(applicationContext)
                } else {
                    PushManager.disablePushNotifications()
                }
            } else {
                receiveValue = prefs.getBoolean("receivePush", false)
                PushManager.disablePushNotifications()
            }

            // This screen shows only the notification switch; the banner, category title and
            // bubble strip are hidden.
            notificationStateView.visibility = View.VISIBLE
            mAdViewHome.visibility = View.GONE
            categoryTitleLayout.visibility = View.GONE
            bubblesLayout.visibility = View.GONE
            bubbleUnderlineLayout.visibility = View.GONE

            notificationSwitchMaterial.isChecked = receiveValue ?: false
            // Makes sure GlobalConstants.sharedPreferences exists, since the switch listener below
            // dereferences it with !!.
            if(GlobalConstants.sharedPreferences == null){
                GlobalConstants.initSharedPreferences(this)
            } 

            // A toggle while the system blocks notifications only opens the app's notification
            // settings; neither the preferences nor the push state change in that case.
            notificationSwitchMaterial.setOnCheckedChangeListener { buttonView, isChecked ->
                if (notificationManagerCompat.areNotificationsEnabled()){
                    receiveValue = isChecked
                    if (receiveValue == true) {
                        PushManager.enablePushNotifications(applicationContext)
                    } else {
                        PushManager.disablePushNotifications()
                    }
                    // The choice is written through GlobalConstants.RECEIVEPUSH and "receivePush",
                    // one key of the default preferences, which this screen reads on the next open.
                    GlobalConstants.sharedPreferences!!.edit().putBoolean(GlobalConstants.RECEIVEPUSH, isChecked).apply()
                    prefs.edit().putBoolean("receivePush", isChecked).apply()
                } else {
                    startActivity(Intent(ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    })
                }
            }
        } else if (title != null && title?.length != 0 && !catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, true) && categoryId != null) {
            // A category with a non-empty title gets its title bar and the banner. Anything else,
            // such as home or a tag screen, falls through to the home layout with the bubble
            // strip.
            categoryTitleLayout.visibility = View.VISIBLE
            notificationStateView.visibility = View.GONE
            bubblesLayout.visibility = View.GONE
            bubbleUnderlineLayout.visibility = View.GONE
            mAdViewHome.visibility = View.VISIBLE
            binding.mainView.catTitle.text = title
        } else {
            // Push notifications.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ){
                // Only screens with the home layout ask for the notification permission, and only
                // on API 33 and later, where that permission exists.
                checkAndroid13PushNotificationsPermission()
            }
            categoryTitleLayout.visibility = View.GONE
            notificationStateView.visibility = View.GONE
            mAdViewHome.visibility = View.VISIBLE
            bubblesLayout.visibility = View.VISIBLE
        }

        // -------------------------------------------------
        // ------------------ D R A W E R ------------------
        // -------------------------------------------------
        initDrawerLayout()

        // One ActionBarListener serves the drawer icon and the contact, settings, terms,
        // favourites and recent entries.
        val listener = ActionBarListener(this, mDrawerLayout, scrollSlideMenu)

        // mDrawerToggle is assigned by initDrawerLayout just above; the lateinit would throw if
        // this line ran first.
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        findViewById<ImageView>(R.id.imageView2).setOnClickListener(listener)
        // The back arrow and the search clear button go to this activity's onClick instead of the
        // ActionBarListener.
        backArrow.setOnClickListener(this)
        contact.setOnClickListener(listener)
        settings.setOnClickListener(listener)
        terms.setOnClickListener(listener)
        favourites.setOnClickListener(listener)
        recent.setOnClickListener(listener)
        searchClear.setOnClickListener(this)

        // -------------------------------------------------
        // ----------------- L I S T V I E W ---------------
        // -------------------------------------------------

        setLoadingView(R.layout.list_footer)

        // The footer is added just above, before any adapter exists. It is a lateinit that
        // removeLoadingView and the tap listeners compare against.
        endlessListenerObject = object: EndlessScrollListener(swipeLayout) {
            // The minimum amount of items to have below your current scroll position before loading more.
            val visibleThreshold = 5

            // The current offset index of data you have loaded
            var currentPage = 0

            // The total number of items in the dataset after the last load
            var previousTotalItemCount = 0

            // True if we are still waiting for the last set of data to load.
            var loading = true

            // Sets the starting page index
            var startingPageIndex = 0

            // Pauses the base listener through its mPaused field: false pauses and true resumes.
            fun setEnabled(value: Boolean) {
                mPaused = !value
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Pause the listener while the user drags the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    setEnabled(false)
                } else {
                    setEnabled(true)
                }

            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Bubble syncing applies only to the home feed, tested the same way
                // customLoadMoreDataFromApi picks its home branch.
                if (categoryId == null && tag == null || catType.equals("home", true)) {
                    if (rollingAllowed) {
                        // The topmost row picks the bubble: rows 0 to 3 map to bubble indexes 0 to
                        // 3, so row 2 at the top highlights bubble3. From row 4 on, the strip and
                        // its underline are hidden.
                        if (firstVisibleItem == 0) {
                            if (selectedBubbleIndex != 0){
                                selectedBubbleIndex = 0
                                selectBubble(0)

                            }
                            bubblesLayout.visibility = View.VISIBLE
                            bubbleUnderlineLayout.visibility = View.VISIBLE
                        } else if (firstVisibleItem == 1) {
                            if (selectedBubbleIndex != 1){
                                selectedBubbleIndex = 1
                                selectBubble(1)
                            }
                            bubblesLayout.visibility = View.VISIBLE
                            bubbleUnderlineLayout.visibility = View.VISIBLE
                        } else if (firstVisibleItem == 2) {
                            if (selectedBubbleIndex != 2){
                                selectedBubbleIndex = 2
                                selectBubble(2)
                            }
                            bubblesLayout.visibility = View.VISIBLE
                            bubbleUnderlineLayout.visibility = View.VISIBLE
                        } else if (firstVisibleItem <= 3) {
                            if (selectedBubbleIndex != 3){
                                selectedBubbleIndex = 3
                                selectBubble(3)
                            }
                            bubblesLayout.visibility = View.VISIBLE
                            bubbleUnderlineLayout.visibility = View.VISIBLE
                        } else {
                            bubblesLayout.visibility = View.GONE
                            bubbleUnderlineLayout.visibility = View.GONE
                        }
                    }
                }
                // If there is no item at all or the first item is on top
                val firstVisibleTop = if (view == null || view.childCount == 0)
                    0
                else
                    view.getChildAt(0).top

                // Pull-to-refresh is allowed only when the first row sits fully at the top. For
                // example, a first row scrolled 10 px up has top -10 and disables it, so a
                // downward drag scrolls the list instead of refreshing.
                val enable = firstVisibleItem == 0 && firstVisibleTop >= 0
                swipeLayout.isEnabled = enable

                // If the total item count is lower than the previous one, assume the
                // list is invalidated and should be reset back to initial state

                if (totalItemCount < previousTotalItemCount) {
                    this.currentPage = startingPageIndex
                    this.previousTotalItemCount = totalItemCount
                }
                // If it’s still loading, we check to see if the dataset count has
                // changed, if so we conclude it has finished loading and update the current page
                // number and total item count.
                if (loading && totalItemCount > previousTotalItemCount) {
                    // A count that grew while loading means the requested rows have arrived, so
                    // the new count is remembered and currentPage moves on.
                    loading = false
                    previousTotalItemCount = totalItemCount
                    currentPage++
                }

                // If it isn’t currently loading, we check to see if we have breached
                // the visibleThreshold and need to reload more data; a running refresh also loads.
                // If we do need to reload some more data, we execute onLoadMore to fetch the data.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold || swipeLayout.isRefreshing) {
                    // && binds tighter than ||, so the threshold test needs loading to be false,
                    // while a running refresh requests regardless. Example: 25 rows, 6 visible and
                    // row 14 on top give 25 - 6 = 19 <= 14 + 5, so page currentPage + 1 is
                    // requested.
                    onLoadMore(currentPage + 1, totalItemCount)
                    loading = true
                }

            }

            // Defines the process for actually loading more data based on page
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Once totalRecords articles are shown (the list's rows also count ads and the
                // footer), the footer spinner is removed and nothing more is fetched. A running
                // refresh bypasses this so it can still reload.
                if ((mAdapter?.articles?.size ?: 0) >= totalRecords && !swipeLayout.isRefreshing) {
                    removeLoadingView(R.layout.list_footer)
                    return
                }

                // Arms the view model's flag before the request, as every caller of
                // customLoadMoreDataFromApi does; a handler that finds the flag clear drops the
                // answer.
                viewModel.observeLiveData()
                customLoadMoreDataFromApi(page, 20)
            }
        }

        // From here on, the scroll listener drives paging, refresh reloads and the bubble strip.
        myList.setOnScrollListener(endlessListenerObject)


        // Handle the intent (Url provided by the push)
        if (pushURL != null) {
            // An empty payload is skipped. Payloads that are not JSON, or that lack url or alert,
            // are dropped silently by handleParsePushNotification's catch.
            if (pushURL!!.length > 0) {
                handleParsePushNotification(pushURL)
            }
        }

        if (!TextUtils.isEmpty(deepLinkData)) {
            // A non-empty deep link is logged as an analytics event, then opened if it is a store
            // link or an article path.
            handleDeepLink(deepLinkData)
        }

        // Each bubble jumps the list to the article it shows, the one at its index. Tapping
        // also turns on scroll-driven bubble syncing.
        bubble1.setOnClickListener {

            myList.setSelection(0)
            if (selectedBubbleIndex != 0) {
                selectBubble(0)
            }
            // bubble1 turns syncing on even when it is already selected; the other bubbles change
            // state only when their index differs from selectedBubbleIndex.
            rollingAllowed = true
            bubblesLayout.visibility = View.VISIBLE
            bubbleUnderlineLayout.visibility = View.VISIBLE
        }
        bubble2.setOnClickListener {

            myList.setSelection(1)
            if (selectedBubbleIndex != 1) {
                rollingAllowed = true
                selectBubble(1)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        bubble3.setOnClickListener {
            myList.setSelection(2)
            if (selectedBubbleIndex != 2) {
                rollingAllowed = true
                selectBubble(2)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        bubble4.setOnClickListener {
            myList.setSelection(3)

            if (selectedBubbleIndex != 3) {
                rollingAllowed = true
                selectBubble(3)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        // bubbleRoh jumps one past bubble4's article and selects index 4.
        bubbleRoh.setOnClickListener {
            myList.setSelection(4)
            if (selectedBubbleIndex != 4) {
                rollingAllowed = true
                selectBubble(4)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        // The fuller of the two ROH taps: it opens the news stream's list.
        bubbleRoh.setOnClickListener(::onRohClick)
    }

    /**
     * Shows the spinner and fetches 20 items starting from the current page field, which begins at
     * 1.
     */
    private fun startInitialLoad() {
        progressBar.visibility = View.VISIBLE
        viewModel.observeLiveData()
        customLoadMoreDataFromApi(page = page, offset = 20)
    }

    private fun handleArticlesResponse(response: ArticlesResponse?) {
        // Acts only while the flag is set and clears it first, so one armed request yields one
        // call of onResponse or onFailResponse. A value arriving while the flag is clear, such as
        // a re-delivery to a new observer, is ignored.
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                onResponse(response)
            }
        }
    }

    private fun handleTitleResponse(response: ArticlesResponse?) {
        // The title is asked beside the tag list and leaves the flag to the list's answer. A null
        // title response is dropped without a failure callback.
        response?.let { onResponseTitle(it) }
    }

    private fun handleAlertResponse(response: ArticlesResponse?) {
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                // A missing alert answer only hides the alert strip; no error dialog is shown.
                onAlertFailResponse()
            } else {
                onResponseAlert(response)
            }
        }
    }

    private fun handleCategoryArticlesResponse(response: ArticlesResponse?) {
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                // Category answers go to onCategoriesArticleResponse, which removes duplicates
                // from later pages against the listed articles.
                onCategoriesArticleResponse(response)
            }
        }
    }

    private fun handleCategoriesResponse(response: CategoriesResponse?) {
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                // A missing categories answer leads to a retry dialog without a cancel button.
                onCatFailResponse()
            } else {
                onCatResponse(response)
            }
        }
    }

    private fun handleArticlesFallbackResponse(response: ArticlesResponse?) {
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                // Stored-article answers share onResponse, where useDB makes totalRecords the
                // table's row count.
                onFailResponse()
            } else {
                onResponse(response)
            }
        }
    }

    private fun handleCmsHomeResponse(response: ArticlesHomeResponse?) {
        if (viewModel.observeLiveData) {
            viewModel.observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                // The home feed has its own handler because it also fills the bubble strip and
                // sets the template-aware tap handling.
                onCMSHomeResponse(response)
            }
        }
    }

    private fun onBackArrowClick(view: View) {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

        if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
            mDrawerLayout.closeDrawers()
        }
    }

    private fun onTopClick(view: View) {
        moveToArticlePosition(0)
    }

    private fun onPushSwitchChanged(
        isChecked: Boolean,
        notificationManagerCompat: NotificationManagerCompat
    ) {
        if (isChecked) {
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                showDialog(
                    "Ενεργοποίηση Γνωστοποιήσεων",
                    "Για να λαμβάνετε γνωστοποιήσεις θα πρέπει να τις ενεργοποιήσετε πρώτα απο τις ρυθμίσεις της εφαρμογής.",
                    "Ακύρωση",
                    "Ρυθμίσεις",
                    {},
                    {
                        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                        startActivity(intent)
                    },
                    false
                )
            }

            GlobalConstants.editor.putBoolean("receivePush", true)
            PushManager.enablePushNotifications(applicationContext)
        } else {
            GlobalConstants.editor.putBoolean("receivePush", false)
            PushManager.disablePushNotifications()
        }
        GlobalConstants.editor.commit()
    }

    private fun onBubble0Click(view: View) {
        if (selectedBubbleIndex != 0) {
            selectedBubbleIndex = 0
            selectBubble(0)
            moveToArticlePosition(0)
        }
    }

    private fun onBubble1Click(view: View) {
        if (selectedBubbleIndex != 1) {
            selectedBubbleIndex = 1
            selectBubble(1)
            moveToArticlePosition(1)
        }
    }

    private fun onBubble2Click(view: View) {
        if (selectedBubbleIndex != 2) {
            selectedBubbleIndex = 2
            selectBubble(2)
            moveToArticlePosition(2)
        }
    }

    private fun onBubble3Click(view: View) {
        if (selectedBubbleIndex != 3) {
            selectedBubbleIndex = 3
            selectBubble(3)
            moveToArticlePosition(3)
        }
    }

    private fun onRohClick(view: View) {
        // Opens the news stream list after a 100 ms delay on the main thread.
        Handler().postDelayed({ openRohArticles() }, 100)
    }

    private fun openRohArticles() {
        // No catType is passed, so the new screen loads the ROH category through the
        // getCategoryData branch of customLoadMoreDataFromApi.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("title", getString(R.string.rohLowerCase))
        intent.putExtra("category", GlobalConstants.CatID.ROH.catID.toString())
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }

    private fun checkAndroid13PushNotificationsPermission() {
        // Asks only when no rationale is due, which is before the first request and after a
        // permanent denial; in the second case the platform answers at once without a prompt.
        // After a single denial it is not asked again here.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST_POST_NOTIFICATIONS)
        }
    }

    fun customLoadMoreDataFromApi(page: Int, offset: Int) {
        // A running refresh sets the page field back to 1 so that the handler rebuilds the list;
        // the page argument still goes into the request.
        if(swipeLayout.isRefreshing) {
            this.page = 1
        }

        // Id of the last loaded article, used to fetch the page that follows it
        val previousPageLastId = if (page > 1 && (mAdapter?.count ?: 0) > 0) mAdapter?.articles?.get(if (mAdapter != null && mAdapter?.articles != null) mAdapter!!.articles.size - 1 else 0)?.id.toString() else null

        // catType "article" lists stored articles from the local database, from Favorites for the
        // favourites category and from Recent otherwise, with the back arrow shown.
        if (catType.equals("article", true)) {
            backArrow.visibility = View.VISIBLE
            homePage = false
            getArticlesFromDB(page, offset, previousPageLastId)
        } else if (categoryId == null && tag == null || catType.equals("home", true)) {
            // Home is the case with no category and no tag, or with catType already "home".
            // catType is pinned to "home" so later onScroll calls treat this screen as home. The
            // feed comes whole from getNewHomeArticles, which takes no page.
            backArrow.visibility = View.INVISIBLE
            homePage = true
            catType = "home"
            viewModel.getNewHomeArticles()
        } else if (tag != null) {
            // On a tag screen without a title, a second request feeds handleTitleResponse. That
            // handler ignores the flag, so only the tag list consumes it.
            backArrow.visibility = View.VISIBLE
            homePage = false
            viewModel.getTags(page, offset, previousPageLastId, tag, "")
            if(title == null) {
                viewModel.getHomePageData(-1, -1, null, null, DisplayMetrics().widthPixels.toString(), articleID,true)
            }
        } else {
            // Reached only with a non-null categoryId, since the case with no category and no tag
            // took the home branch; categoryId ?: catType below therefore always yields
            // categoryId.
            backArrow.visibility = View.VISIBLE
            homePage = false
            val width = DisplayMetrics().widthPixels.toString()

            // A category opened without catType, such as ROH from openRohArticles, gets paged
            // category data unless its id is the popular, trending, notifications or zodiac one.
            if (catType == null && categoryId != GlobalConstants.CatID.FAMOUS.catID.toString() && categoryId != GlobalConstants.CatID.TRENDING.catID.toString() && categoryId != GlobalConstants.CatID.NOTIFICATIONS.catID.toString() && categoryId != GlobalConstants.CatID.ZODIACS.catID.toString()) {
                viewModel.getCategoryData(
                    page,
                    20,
                    catType,
                    width,
                    categoryId ?: catType
                )
            } else if (catType == GlobalConstants.CatID.FAMOUS.value || categoryId == GlobalConstants.CatID.FAMOUS.catID.toString()) {
                viewModel.getPopularArticles()
            } else if (catType == GlobalConstants.CatID.TRENDING.value || categoryId == GlobalConstants.CatID.TRENDING.catID.toString()) {
                // Trending asks for 10 items and does not use the page.
                viewModel.getTrendingArticles(10)
            } else if (catType == GlobalConstants.CatID.ZODIACS.value || categoryId == GlobalConstants.CatID.ZODIACS.catID.toString()) {
                viewModel.getSigns()
            } else {
                // Every other case ends here: the notifications category and any non-null catType
                // other than the popular, trending and zodiac values.
                viewModel.getNotificationsData(
                    page,
                    20,
                    catType,
                    width,
                    categoryId ?: catType
                )
            }
        }
    }

    // Shows a fetched page of articles, sets up the list adapter and the handlers
    // that delete (swipe) or open (click) list items.
    private fun onResponse(response: ArticlesResponse?) {

        progressBar.visibility = View.GONE

        if (response != null) {
            // An empty page returns before page++ and before the footer is touched, so the next
            // request asks for the same page again.
            if (response.data.isEmpty()) {
                return
            }

            totalPages = response.totalPages
            totalRecords = if (useDB) dbRecords else response.totalArticles

            // On the last page the footer spinner is removed, for example on the third answer when
            // totalPages is 3.
            if (page == totalPages) {
                removeLoadingView(R.layout.list_footer)

            }


            // Page 1, including after a refresh reset, or a missing adapter builds a new adapter
            // that replaces the list's and drops earlier rows. Later pages append to the existing
            // adapter.
            if (page == 1 || mAdapter == null) {


                mAdapter = MainAdapter(
                    this@MainActivity,
                    response.data,
                    imageLoader,
                    displayImageOptions,
                    isTablet,
                    catType,
                    onItemClick = { data: ArticleData ->

                        val i = Intent(this@MainActivity, DetailsPage::class.java)
                        i.putExtra("url", data.articleUrl + "?nb_mobile_app=1&device=mobile")
                        i.putExtra("articleTitle", data.title)
                        i.putExtra("articleID", data.id)
                        i.putExtra("date", data.date)
                        startActivity(i)
                        this@MainActivity.overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.fadeout
                        )
                    },
                    onItemTagClick= {  data: ArticleTagDetails ->


                        val i = Intent(this@MainActivity, DetailsPage::class.java)
                        i.putExtra("url", data.url + "?nb_mobile_app=1&device=mobile")
                        startActivity(i)
                        this@MainActivity.overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.fadeout
                        )


                    },

                    )

                myList.adapter = mAdapter

                // List ads are placed after the adapter is set, because addAndLoadListAds counts
                // its rows.
                addAndLoadListAds()

                hideSwipeProgress()


            } else (
                    mAdapter?.addArticles(response.data)
                    )


            // Alerts are requested once per fresh list, and only when it has rows.
            if (page == 1 && (mAdapter?.count ?: 0) > 0) {
                makeAlertRequest()

            }

            val articles = mAdapter?.articles

            if(page>1 && !articles.isNullOrEmpty()){

                val newItems = response.data.toMutableList()
                // Skip articles the list already holds
                mAdapter?.let { adapter ->
                    try {
                        for (data in adapter.articles) {
                            if (newItems.map { itemData -> itemData.id == data.id }.first()) {
                                newItems.removeAll { itemData -> itemData.id == data.id }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


                mAdapter?.addArticles(newItems)

            }





            // Swipe-to-delete and the hint header apply only to a favourites list that has rows.
            if (useDB) {
                if (isFromStored && (mAdapter?.count ?: 0) > 0) {

                    var articleInfo =
                        getString(R.string.deleteArticleInfo)
                    var articleImage =
                        resources.getResourceName(R.drawable.apothikeumena_swipe)
                    // The hint shows while the REMOVE_DELETE_INFO_KEY preference is true. The old
                    // header is removed first so that a reload does not stack a second one.
                    if (GlobalConstants.sharedPreferences.getBoolean(REMOVE_DELETE_INFO_KEY, true)) {


                        removeListHeader(R.layout.list_item_header)
                        setListHeader(
                            R.layout.list_item_header,
                            ArticleHeaderData(articleInfo, articleImage),
                            true,
                            R.drawable.apothikeumena_swipe)

                    }

                    // The endless scroll listener is handed to the swipe listener along with the
                    // list.
                    val touchListener = SwipeDismissListViewTouchListener(
                        myList,
                        object : SwipeDismissListViewTouchListener.OnDismissCallback {
                            override fun onDismiss(
                                listView: ListView?,
                                reverseSortedPositions: IntArray?
                            ) {
                                if (reverseSortedPositions != null) {

                                    // Positions arrive highest first, so deleting one row does not
                                    // shift those still to be handled. With a header attached,
                                    // position 4 is article 3.
                                    for (position in reverseSortedPositions) {

                                        var mPosition = position
                                        if (hasHeader && mPosition > 0) {
                                            mPosition -= 1
                                        }


                                        val data = mAdapter?.getArticleAt(mPosition)
                                        if (data != null) {

                                            // The article leaves the Favorites table first and
                                            // then the adapter; a position with no article is
                                            // skipped for both.
                                            dbHandler.deleteToTable(
                                                "Favorites",
                                                "article_id=" + data.id
                                            )

                                            mAdapter?.removeArticle(data)
                                        }
                                    }
                                }

                                // With the last favourite gone, the hint header becomes the
                                // non-selectable add-article message.
                                mAdapter?.let { adapter ->
                                    if (adapter.isEmpty) {

                                        articleInfo = getString(R.string.addArticleInfo)
                                        articleImage =  resources.getResourceName(R.drawable.apothikeumena_swipe)

                                        removeListHeader(R.layout.list_item_header)
                                        setListHeader(
                                            R.layout.list_item_header,
                                            ArticleHeaderData(articleInfo, articleImage),
                                            false
                                            ,
                                            R.drawable.save_post_app2)
                                    }
                                }
                            }
                        },
                        endlessListenerObject)
                    myList.setOnTouchListener(touchListener)
                }
            }

            // Set again on every answer. Taps on the footer or header are ignored, and the header
            // offset is taken off before the lookup.
            myList.onItemClickListener =
                AdapterView.OnItemClickListener { _, view, position, _ ->
                    if (view !== footer && view !== header) {
                        var mPosition = position
                        if (hasHeader && mPosition > 0) {
                            mPosition -= 1
                        }

                        val data = mAdapter?.getArticleAt(mPosition)
                        if (data != null) {

                            val i = Intent(this@MainActivity, DetailsPage::class.java)
                            i.putExtra(
                                "url",
                                data.articleUrl + "?nb_mobile_app=1&device=mobile"
                            )
                            i.putExtra("articleTitle", data.articleTitle)
                            i.putExtra("articleID", data.id)
                            i.putExtra("date", data.date)
                            startActivity(i)
                            this@MainActivity.overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.fadeout
                            )

                        }
                    }

                }
        }

        // Advances after each handled non-empty page, so the next answer counts as the following
        // page.
        page++
    }

    private fun onCMSHomeResponse(data: ArticlesHomeResponse) {
        progressBar.visibility = View.GONE
        // An empty home feed returns with only the spinner hidden.
        if (data.data.isEmpty()) return
        val articles = data.data
        // The first answer builds the adapter. A later one hides the refresh spinner, appends to
        // the adapter and places list ads again.
        if (mAdapter == null) {
            mAdapter = MainAdapter(
                this, articles, imageLoader, displayImageOptions, isTablet, catType,
                { article ->
                    val details = Intent(this, DetailsPage::class.java)
                    details.putExtra(
                        "url",
                        article.articleUrl + "?nb_mobile_app=1&device=mobile"
                    )
                    details.putExtra("articleTitle", article.title)
                    details.putExtra("articleID", article.id)
                    details.putExtra("date", article.date)
                    startActivity(details)
                    overridePendingTransition(
                        gr.melmeria.melmeriaApp.R.anim.push_left_in,
                        gr.melmeria.melmeriaApp.R.anim.fadeout
                    )
                },
                { tag ->
                    val details = Intent(this, DetailsPage::class.java)
                    details.putExtra(
                        "url",
                        tag.url + "?nb_mobile_app=1&device=mobile"
                    )
                    startActivity(details)
                    overridePendingTransition(
                        gr.melmeria.melmeriaApp.R.anim.push_left_in,
                        gr.melmeria.melmeriaApp.R.anim.fadeout
                    )
                }
            )
            myList.adapter = mAdapter
            addAndLoadListAds()
            hideSwipeProgress()
        } else {
            hideSwipeProgress()
            mAdapter?.addArticles(articles)
            addAndLoadListAds()
        }

        // Unlike the paged lists, the home feed asks for alerts on every answer that leaves rows
        // in the list.
        if ((mAdapter?.count ?: 0) > 0) {
            makeAlertRequest()
        }

        val storedArticles = mAdapter?.articles
        if (!storedArticles.isNullOrEmpty()) {
            val filteredArticles = mutableListOf<ArticleData>()
            filteredArticles.addAll(articles)
            mAdapter?.let { adapter ->
                for (each in adapter.articles) {
                    try {
                        if (filteredArticles.map { it.id == each.id }.first()) {
                            filteredArticles.removeAll { it.id == each.id }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            mAdapter?.addArticles(filteredArticles)
        }

        // Same favourites handling as onResponse, but with the download_info drawables.
        if (useDB && isFromStored) {
            if ((mAdapter?.count ?: 0) > 0) {
                if (GlobalConstants.sharedPreferences.getBoolean(
                        REMOVE_DELETE_INFO_KEY,
                        true
                    )
                ) {
                    removeListHeader(R.layout.list_item_header)
                    setListHeader(
                        R.layout.list_item_header,
                        ArticleHeaderData(
                            getString(R.string.deleteArticleInfo),
                            resources.getResourceName(R.drawable.download_info_off)
                        ),
                        true,
                        R.drawable.download_info_off
                    )
                }
                val touchListener =
                    SwipeDismissListViewTouchListener(
                        myList,
                        object : SwipeDismissListViewTouchListener.OnDismissCallback {
                            override fun onDismiss(
                                listView: ListView,
                                reverseSortedPositions: IntArray?
                            ) {
                                // Positions come highest first, and one is taken off when a header
                                // is attached before the article lookup.
                                reverseSortedPositions?.forEach { data ->
                                    var position = data
                                    if (hasHeader && position > 0) {
                                        position -= 1
                                    }
                                    val articleTmp = mAdapter?.getArticleAt(position)
                                    if (null != articleTmp) {
                                        dbHandler.deleteToTable(
                                            "Favorites",
                                            "article_id=" + articleTmp.id
                                        )
                                        mAdapter?.removeArticle(articleTmp)
                                    }
                                }
                                // Once the list is empty, the header switches to the
                                // non-selectable add-article hint.
                                if (null != mAdapter && mAdapter!!.isEmpty) {
                                    val articleInfo = getString(R.string.addArticleInfo)
                                    val legacyDownloadInfoDrawable =
                                        resources.getResourceName(R.drawable.download_info_off)
                                    removeListHeader(R.layout.list_item_header)
                                    setListHeader(
                                        R.layout.list_item_header,
                                        ArticleHeaderData(articleInfo, legacyDownloadInfoDrawable),
                                        false,
                                        R.drawable.download_info_on
                                    )
                                }
                            }
                        },
                        endlessListenerObject
                    )
                myList.setOnTouchListener(touchListener)
            }
        }

        myList.setOnItemClickListener { parent, view, position, _ ->
            if (view !== footer && view !== header) {
                var pos = position
                if (hasHeader && pos > 0) {
                    pos -= 1
                }
                val article: ArticleData? = mAdapter?.getArticleAt(pos)
                if (null != article) {
                    val details = Intent(this, DetailsPage::class.java)
                    details.putExtra(
                        "url",
                        article.articleUrl + "?nb_mobile_app=1&device=mobile"
                    )
                    details.putExtra("articleTitle", article.articleTitle)
                    details.putExtra("articleID", article.id)
                    details.putExtra("date", article.date)
                    startActivity(details)
                    overridePendingTransition(
                        gr.melmeria.melmeriaApp.R.anim.push_left_in,
                        gr.melmeria.melmeriaApp.R.anim.fadeout
                    )
                }
            }
        }
        // Needs at least four articles in this answer, because the bubbles show the first four,
        // read by index without a size check.
        initBubbles(articles)

        myList.setOnItemClickListener { parent, view, position, _ ->
            if (view !== footer && view !== header) {
                var pos = position
                if (hasHeader && pos > 0) {
                    pos -= 1
                }
                val article: ArticleData? = mAdapter?.getArticleAt(pos)
                if (null != article) {
                    // Template 20 items open their titleUrl when it is set, and otherwise the
                    // drawer category matching their catId; all other items open their article
                    // page.
                    if (article.template == 20) {
                        if (article.titleUrl != null) {
                            val details = Intent(this, DetailsPage::class.java)
                            details.putExtra(
                                "url",
                                article.titleUrl + "?nb_mobile_app=1&device=mobile"
                            )
                            details.putExtra("articleTitle", article.articleTitle)
                            details.putExtra("articleID", article.id)
                            details.putExtra("date", article.date)
                            startActivity(details)
                            overridePendingTransition(
                                gr.melmeria.melmeriaApp.R.anim.push_left_in,
                                gr.melmeria.melmeriaApp.R.anim.fadeout
                            )
                        } else if (article.catId != null) {
                            // Opens the first menu entry with the article's category id, as if it
                            // were chosen in the drawer; no match, or no menu yet, leaves the tap
                            // without effect.
                            for (menuItem in GlobalConstants.categoriesInMenu ?: emptyList()) {
                                if (article.catId == menuItem.categoriesData.id) {
                                    onActionClick(menuItem)
                                    break
                                }
                            }
                        }
                    } else {
                        val details = Intent(this, DetailsPage::class.java)
                        details.putExtra(
                            "url",
                            article.articleUrl + "?nb_mobile_app=1&device=mobile"
                        )
                        details.putExtra("articleTitle", article.articleTitle)
                        details.putExtra("articleID", article.id)
                        details.putExtra("date", article.date)
                        startActivity(details)
                        overridePendingTransition(
                            gr.melmeria.melmeriaApp.R.anim.push_left_in,
                            gr.melmeria.melmeriaApp.R.anim.fadeout
                        )
                    }
                }
            }
        }
    }

    private fun initBubbles(articles: List<ArticleData>) {
        // Bubble images are circle-cropped thumbnails of articles 0 to 3, loaded into bubble1 to
        // bubble4.
        Glide.with(this).load(articles[0].imageThumb).circleCrop()
            .into(binding.mainView.bubble1.bubbleImage)
        Glide.with(this).load(articles[1].imageThumb).circleCrop()
            .into(binding.mainView.bubble2.bubbleImage)
        Glide.with(this).load(articles[2].imageThumb).circleCrop()
            .into(binding.mainView.bubble3.bubbleImage)
        Glide.with(this).load(articles[3].imageThumb).circleCrop()
            .into(binding.mainView.bubble4.bubbleImage)
        // bubbleRoh shows the fixed live icon, not an article image.
        Glide.with(this).load(gr.melmeria.melmeriaApp.R.drawable.roi_live_icon).circleCrop()
            .into(binding.mainView.bubbleRoh.bubbleRohTargetImage)

        if (isTablet) {
            // Runs for i = 0 to 3, five texts minus one, so titles go to the four article bubbles
            // and bubbleRoh's text is left as it is.
            for (i in 0 until bubbleTexts.size - 1) {
                bubbleTexts[i].visibility = View.VISIBLE
                if (i != 4) {
                    bubbleTexts[i].text = articles[i].articleTitle
                }
            }
        }
        // Ends with bubble 0 highlighted and scroll syncing on, matching the list shown from its
        // top.
        bubbleRoh.visibility = View.VISIBLE
        bubbleUnderlineLayout.visibility = View.VISIBLE
        selectedBubbleIndex = 0
        selectBubble(selectedBubbleIndex)
        rollingAllowed = true
    }

    /**
     * Highlights the bubble at the given index and resets all the others.
     *
     * @param bubbleIndex index of the bubble to highlight
     */
    private fun selectBubble(bubbleIndex: Int) {
        // The selected bubble gets the stroke colour, 0.6 alpha, the underline background and a
        // visible underline. The others return to white at full alpha, with the underline
        // invisible but still taking space.
        for (i in bubbles.indices) {
            if (i == bubbleIndex) {
                bubbles[i].findViewById<CardView>(R.id.bubble_cardView).apply {
                    setCardBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.bubble_stroke_color))
                    alpha = 0.6f
                }
                bubbles[i].findViewById<ConstraintLayout>(R.id.bubble_cardView_layout).setBackgroundResource(R.drawable.bg_bubble_underline)
                bubblesUnderline[i].visibility = View.VISIBLE
            } else {
                bubbles[i].findViewById<CardView>(R.id.bubble_cardView).apply {
                    setCardBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.white_color))
                    alpha = 1.0f
                }
                bubbles[i].findViewById<ConstraintLayout>(R.id.bubble_cardView_layout).setBackgroundResource(0)
                bubblesUnderline[i].visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Scrolls the article list to the given position.
     *
     * @param positionToMoveTo list position to move to
     */
    private fun moveToArticlePosition(positionToMoveTo: Int) {
        myList.setSelectionFromTop(positionToMoveTo, -1)
    }

    /**
     * Fills or extends the article list from a category response.
     *
     * @param response the loaded articles, or null
     */
    private fun onCategoriesArticleResponse(response: ArticlesResponse?) {
        progressBar.visibility = View.GONE
        if (response != null) {
            // A null or empty list returns before page++, so the same page is asked for next time.
            if (response.data == null || response.data.isEmpty()) {
                return
            }
            totalPages = response.totalPages
            totalRecords = response.totalArticles
            if (page == totalPages) {
                removeLoadingView(R.layout.list_footer)
            }

            // A first page when an adapter already exists, as after a refresh, replaces that
            // adapter. Both adapters built here get false for the tablet flag.
            if (page == 1 && mAdapter != null) {
                mAdapter = MainAdapter(
                    this, response.data, imageLoader, displayImageOptions, false, catType,
                    { article ->
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", article.articleUrl + "?nb_mobile_app=1&device=mobile")
                        intent.putExtra("articleTitle", article.title)
                        intent.putExtra("articleID", article.id)
                        intent.putExtra("date", article.date as Serializable)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    },
                    { articleTagDetails ->
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", articleTagDetails.url + "?nb_mobile_app=1&device=mobile")
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    })
                myList.adapter = mAdapter
                // The notifications list gets no list ads.
                if (!catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, ignoreCase = true)) {
                    addAndLoadListAds()
                }
                hideSwipeProgress()
            }
            // The first answer with no adapter builds one from this page.
            if (mAdapter == null) {
                mAdapter = MainAdapter(
                    this, response.data, imageLoader, displayImageOptions, false, catType,
                    { article ->
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", article.articleUrl + "?nb_mobile_app=1&device=mobile")
                        intent.putExtra("articleTitle", article.title)
                        intent.putExtra("articleID", article.id)
                        intent.putExtra("date", article.date as Serializable)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    },
                    { articleTagDetails ->
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", articleTagDetails.url + "?nb_mobile_app=1&device=mobile")
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    })
                myList.adapter = mAdapter
                if (!catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, ignoreCase = true)) {
                    addAndLoadListAds()
                }
            }
            mAdapter?.let { adapter ->
                if (page == 1 && adapter.count > 0) {
                    makeAlertRequest()
                }
                val adapterArticles = adapter.articles
                if (page > 1 && adapterArticles.isNotEmpty()) {
                    // Skip articles that are already in the list
                    val itemsToAppend = response.data.toMutableList()
                    // Drops each incoming item whose id is already listed. For example, listed ids
                    // 1 to 20 and incoming ids 19 to 38 append 21 to 38.
                    itemsToAppend.removeAll { item -> adapterArticles.any { it.id == item.id } }
                    adapter.addArticles(itemsToAppend)
                }
            }

            if (GlobalConstants.LOGENABLE) {
                Log.d("array size", response.data.size.toString())
            }
            // Taps on the footer or header are ignored; with a header, positions above 0 lose one
            // before the lookup.
            myList.onItemClickListener =
                OnItemClickListener { parent, view, position, id ->
                    var mPosition = position
                    if (view === footer || view === header) {
                        return@OnItemClickListener
                    } else {
                        if (hasHeader) {
                            if (mPosition > 0) {
                                mPosition -= 1
                            }
                        }
                    }

                    val mArticle = mAdapter?.getArticleAt(mPosition) ?: return@OnItemClickListener
                    val intent = Intent(this@MainActivity, DetailsPage::class.java)
                    intent.putExtra("url", mArticle.articleUrl + "?nb_mobile_app=1&device=mobile")
                    intent.putExtra("articleTitle", mArticle.articleTitle)
                    intent.putExtra("articleID", mArticle.id)
                    intent.putExtra("date", mArticle.date as Serializable)
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                }
        }
        // Advances after every non-null answer that had data.
        page++
    }

    /**
     * Hides the loading state and offers to retry the failed request.
     */
    private fun onFailResponse() {
        // Ends every loading indicator: the refresh spinner, the centre spinner and the list
        // footer.
        hideSwipeProgress()
        progressBar.visibility = View.GONE
        removeLoadingView(R.layout.list_footer)

        val errorString =
            if (nc.hasConnection()) R.string.error_message else R.string.network_error
        val btnText = getString(R.string.retry)
        val btnNegativeText = getString(R.string.cancel)
        // Cancel only hides the spinner. Retry shows it, re-arms the flag and asks again for the
        // current page, which the failed answer did not advance.
        showDialog(null, getString(errorString), btnNegativeText, btnText, {
            progressBar.visibility = View.GONE
        }, {
            progressBar.visibility = View.VISIBLE
            viewModel.observeLiveData()
            customLoadMoreDataFromApi(page, 20)
        }, true)
    }

    /**
     * Sets the title from the tag matching the current one and caches the tags seen before it.
     *
     * @param response the loaded articles
     */
    private fun onResponseTitle(response: ArticlesResponse) {
        // Uses the tags of the first article. An answer with no articles makes first() throw, and
        // a first article without tags returns with nothing done.
        val tags = response.data.first().tags ?: return

        loop@ for (i in tags.indices) {
            // With a null tag nothing matches, so every tag is cached and title stays as it was.
            if (tag != null && tags[i].id.equals(tag, ignoreCase = true)) {
                title = tags[i].name
                break@loop
            }
            GlobalConstants.hashTags[tags[i].id] = tags[i]
        }
    }

    override fun onClick(v: View?) {

        // Back goes through onBackPressed, which also backs up the database.
        if (v == backArrow) {
            this.onBackPressed()

        } else if (v == contact) {
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", "https://www.portal.example/contact?nb_mobile_app=1&device=mobile")
            intent.putExtra("title", "ΕΠΙΚΟΙΝΩΝΙΑ")
            intent.putExtra("analyticTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
            intent.putExtra("articleTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            // The page starts first, and the drawer is closed afterwards only if it is open.
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == settings) {
            val intent = Intent(this, SettingsScreen::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == terms) {
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", "https://www.portal.example/oroi-xrhshs?nb_mobile_app=1&device=mobile")
            intent.putExtra("title", "ΟΡΟΙ ΧΡΗΣΗΣ")
            intent.putExtra("analyticTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
            intent.putExtra("articleTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == searchClear) {
            // Emptying the text also hides the clear button through the text watcher added in
            // onResume.
            search.setText("")
        } else if (v == alertText) {
            // Opens the alert currently on screen, alertsList[alertIndex].
            val data: ArticleData = alertsList[alertIndex]
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", data.articleUrl + "?nb_mobile_app=1&device=mobile")
            intent.putExtra("articleTitle", data.articleTitle)
            intent.putExtra("articleID", data.id)
            intent.putExtra("date", data.date as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        } else if (v == alertRightArrow && alertRightArrow.alpha != 0.5f) {
            // Alpha 0.5 marks a disabled arrow. With 3 alerts, right from index 0 gives 1 and
            // re-enables left. Right again gives 2, which equals alertSize - 1, so the right arrow
            // dims and further right taps are ignored.
            alertIndex += 1
            alertLeftArrow.alpha = 1f
            if (alertIndex == alertSize - 1) alertRightArrow.alpha = 0.5f
            alertText.text = alertsList[alertIndex].articleTitle

        } else if (v == alertLeftArrow && alertLeftArrow.alpha != 0.5f) {
            // Mirrors the right arrow: reaching index 0 dims the left arrow.
            alertIndex--
            alertRightArrow.alpha = 1f
            if (alertIndex == 0) alertLeftArrow.alpha = 0.5f
            alertText.text = alertsList[alertIndex].articleTitle
        }
    }

    /**
     * Build the model and creates the slide menu
     */
    private fun buildModel() {
        val categoriesInMenu = GlobalConstants.categoriesInMenu
        // A null menu builds nothing, and an empty one asks for categories, whose answer calls
        // buildModel again.
        if (categoriesInMenu != null) {
            if (categoriesInMenu.size > 0) {
                // Counts only the items actually added to the menu
                var noteIndex = 0
                for (i in categoriesInMenu.indices) {
                    if (categoriesInMenu[i] != null) {
                        val catName = categoriesInMenu[i]!!.categoriesData.name
                        // Entries without a usable name add no row and do not count toward
                        // noteIndex.
                        if (catName == null || (catName.isBlank() || catName.length <= 0)) continue

                        val drawerListItemForNote = View.inflate(this, R.layout.drawer_list_item, null)
                        val catText = drawerListItemForNote.findViewById<TextView>(R.id.catText)
                        val arrowContainer = drawerListItemForNote.findViewById<FrameLayout>(R.id.arrowContainer)
                        catText.text = categoriesInMenu[i]!!.categoriesData.name
                        val arrow = drawerListItemForNote.findViewById<ImageView>(R.id.arrow)

                        // Home, ROH, popular, trending and notifications entries are top items.
                        // They get white text, an icon, a separator above and a dark background,
                        // with a lighter grey one for notifications.
                        if (categoriesInMenu[i]!!.categoriesData.id != null && (categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.ROH.getCatID().toString(), ignoreCase = true) || categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.FAMOUS.getCatID().toString(), ignoreCase = true) || categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.TRENDING.getCatID().toString(), ignoreCase = true) || categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.NOTIFICATIONS.getCatID().toString(), ignoreCase = true) || categoriesInMenu[i]!!.type.equals("home", ignoreCase = true))) {
                            if (categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.NOTIFICATIONS.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.notifications_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#8A8A8A"))
                                // The separator is added to the container now, ahead of its row,
                                // which addDragView adds further down.
                                addTopItemsSeparator()
                            } else if (categoriesInMenu[i]!!.type.equals("home", ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.home_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if(categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.ROH.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.roh_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if (categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.TRENDING.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.trending_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if (categoriesInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.FAMOUS.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.famous_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else {
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#F7F7F7"))
                                arrow.visibility = View.INVISIBLE
                            }

                        } else {
                            // Ordinary rows get a separator above them from the seventh added row
                            // on, when noteIndex is 6.
                            if (noteIndex >= 6 && noteIndex <= categoriesInMenu.size) addSeparator()
                        }

                        drawerListItemForNote?.let {
                            // The tag stores i, the index into categoriesInMenu, rather than
                            // noteIndex, because onSwap uses it to index that list.
                            setNoteIndex(it, i, null)
                            container.addDragView(it, arrowContainer)
                            val item = categoriesInMenu[i]!!
                            // item is captured now, and a drag moves the row view with it, so the
                            // text keeps opening the same category.
                            catText.setOnClickListener { this.onActionClick(item) }
                        }
                        noteIndex++

                    }
                }
                // The drawer's ScrollView is handed to the container, and the swap listener below
                // writes each swap back to categoriesInMenu.
                container.setContainerScrollView(scrollSlideMenu)
                container.setOnViewSwapListener(object : gr.melmeria.melmeriaApp.utilities.DragLinearLayout.OnViewSwapListener {
                    override fun onSwap(firstView: View, firstPosition: Int, secondView: View, secondPosition: Int) {
                        // Each view's tag holds its slot in categoriesInMenu.
                        val firstIndex = if (firstView == null) null else getNoteIndex(firstView)
                        val secondIndex = if (secondView == null) null else getNoteIndex(secondView)

                        if (firstIndex != null && secondIndex != null) {
                            synchronized(this) {
                                // The two items trade slots in categoriesInMenu, and each view's
                                // tag is set to its new slot. For example, dragging the slot 2 row
                                // onto slot 5 puts the slot 2 item at 5 and the slot 5 item at 2.
                                val itemOne = categoriesInMenu[firstIndex]
                                val itemTwo = categoriesInMenu[secondIndex]
                                setNoteIndex(firstView, secondIndex, itemOne)
                                setNoteIndex(secondView, firstIndex, itemTwo)
                            }
                            // The reordered menu is saved 100 ms later by StoreCategoriesTask, off
                            // the main thread.
                            Handler().postDelayed({
                                StoreCategoriesTask().execute()
                            }, 100)
                        }
                    }
                })

            } else getCategories()
        }
    }

    // Home screen: search box, side drawer, list header and footer, swipe-to-refresh
    // handling, ad lifecycle and back navigation.
    private fun addSeparator() {
        // Appends a divider row to the drawer container; buildModel calls it before adding the row
        // it precedes.
        val viewInflater= LayoutInflater.from(this)
        val newsCardView = viewInflater.inflate(R.layout.home_separator, container, false)
        container.addView(newsCardView)
    }

    private fun addTopItemsSeparator() {
        val viewInflater= LayoutInflater.from(this)
        val newsCardView = viewInflater.inflate(R.layout.home_separator, container, false)
        val line = newsCardView.findViewById<FrameLayout>(R.id.line_separator)
        // On API 23 and later the line inside the divider is hidden, leaving the rest of the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            line.visibility = View.GONE
        }
        container.addView(newsCardView)
    }

    private fun onActionClick(item: CategoryMenu) {

        // The drawer starts closing first, and the chosen screen opens 100 ms later.
        mDrawerLayout.closeDrawer(scrollSlideMenu)
        Handler().postDelayed({
            val url = item.url
            val type = item.type
            // An entry with a url opens as a web page; otherwise its type picks the screen.
            if (url != null && url.isNotEmpty()) {
                val intent = Intent(this@MainActivity, DetailsPage::class.java)
                // The marker goes after "?" or "&" as item.url has a query or not; for example
                // ".../news" becomes ".../news?nb_mobile_app=1&device=mobile".
                intent.putExtra("url", GlobalConstants.withMarker(url))
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("analyticTitle", item.categoriesData.nameLowerCase)
                intent.putExtra("articleTitle", item.categoriesData.nameLowerCase)
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

            } else if (type != null && type.equals(GlobalConstants.CatID.HOME.value, ignoreCase = true)) {

                // Home is reopened only from a non-home screen. CLEAR_TASK with NEW_TASK makes the
                // new instance the only activity in the task.
                if(!homePage){
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("category", item.categoriesData.id.toString())
                    intent.putExtra("catType", item.type)
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

                }

            } else if (type != null && type.equals(GlobalConstants.CatID.ROH.value, ignoreCase = true)) {
                // ROH entries open without catType, so they load through getCategoryData.
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("category", item.categoriesData.id.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            } else {
                // Other entries pass their type as catType, which customLoadMoreDataFromApi uses
                // to choose the request.
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("category", item.categoriesData.id.toString())
                intent.putExtra("catType", item.type)
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

            }

        }, 100)
    }

    override fun onPause() {
        // The banner and list ads pause before the activity does.
        mAdViewHome.pause()
        mAdapter?.let {
            for (ad in it.ads) {
                ad.pause()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // When checkRefreshTimer reports the content as stale, the activity is recreated and none
        // of the steps below run.
        if (viewModel.checkRefreshTimer(GlobalConstants.date.time, homePage)) {
            recreate()

        } else {

            // rebuild the side menu
            Handler().post {
                // Posted so that the drawer is rebuilt after this callback; clearing first keeps
                // rows from being added twice.
                container.removeAllViews()
                initializeMenuCat()
            }

            // The keyboard's search action opens the search page; other actions fall through.
            search.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return@OnEditorActionListener true
                }
                false
            })

            // Touching the box makes it focusable again, and returning false lets the touch reach
            // the field.
            search.setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }

            search.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // The clear button shows only while there is text.
                    if (s.isNotEmpty()) {
                        searchClear.visibility = View.VISIBLE
                    } else {
                        searchClear.visibility = View.INVISIBLE
                    }

                }

                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
            })

            // Marks the process as running and sets the session statuses; onDestroy turns status 1
            // off again.
            GlobalConstants.processIsRunning = true
            GlobalConstants.setSessionStatus(1, true, this@MainActivity)
            GlobalConstants.setSessionStatus(3, false, this@MainActivity)

            mAdViewHome.resume()

            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }

            // Recreates the shared preferences object if it is gone, before anything below reads
            // it.
            if (GlobalConstants.sharedPreferences == null) {
                GlobalConstants.initSharedPreferences(this@MainActivity)
            }

            // The screen view is reported on every resume that does not recreate.
            setListAnalyticForTitle()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner and list ads are destroyed after the activity, then the running flag and
        // session status 1 are cleared.
        mAdViewHome.destroy()
        mAdapter?.let {
            for (ad in it.ads) {
                ad.destroy()
            }
        }
        GlobalConstants.processIsRunning = false
        GlobalConstants.setSessionStatus(1, false, this@MainActivity)
    }

    private fun setLoadingView(layoutId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent and kept in footer, which removeLoadingView and the tap
        // listeners compare against.
        footer = inflater.inflate(layoutId, null)
        myList.addFooterView(footer)
    }

    fun removeLoadingView(layoutId: Int) {
        // layoutId is not used. The single footer view is removed, and later calls find nothing to
        // remove.
        myList.removeFooterView(footer)
    }

    private fun setListHeader(layoutId: Int, item: ArticleHeaderData, isSelectable: Boolean, imageRes: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        header = inflater.inflate(layoutId, null)
        val title = header!!.findViewById<TextView>(R.id.textTitle)
        val image = header!!.findViewById<ImageView>(R.id.imageView)

        title.text = item.title
        image.setImageResource(imageRes)
        // item becomes the header row's data, and isSelectable decides whether it can be tapped.
        // hasHeader makes the list handlers subtract one from positions.
        myList.addHeaderView(header, item, isSelectable)
        hasHeader = true
    }

    private fun removeListHeader(layoutId: Int) {
        // With no header yet, a fresh view is inflated only to be passed to removeHeaderView;
        // hasHeader ends false either way.
        if (header == null) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            header = inflater.inflate(layoutId, null)
        }
        myList.removeHeaderView(header)
        hasHeader = false
    }

    override fun onRefresh() {

        mAdapter?.let {

            // A list with rows and no header is only cleared after arming the flag, and no request
            // is sent here. The reload comes from onScroll, which calls onLoadMore while
            // swipeLayout is refreshing. A header or an empty list asks for page 1 directly, and
            // with no adapter nothing happens.
            if (it.count != 0 && !hasHeader) {

                viewModel.observeLiveData()

                it.clear()

            } else {

                viewModel.observeLiveData()

                customLoadMoreDataFromApi(1, 20)
            }
        }
    }

    private fun disableSwipe() {
        swipeLayout.isEnabled = false
    }

    private fun initSwipeOptions() {
        swipeLayout.setOnRefreshListener(this)
        setAppearance()
        // Refresh starts disabled; onScroll enables it when the list is at its top.
        disableSwipe()
    }

    private fun setAppearance() {
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
    }

    fun showSwipeProgress() {
        swipeLayout.isRefreshing = true
    }

    private fun hideSwipeProgress() {
        swipeLayout.isRefreshing = false
    }

    override fun onBackPressed() {
        // The database backup runs after super.onBackPressed on the main thread. An IOException
        // from it is only logged, and the activity still finishes with the right-side animation.
        super.onBackPressed()

        try {
            dbHandler.backupDatabase()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.fadeout)

    }

    private fun performSearch() {

        mDrawerLayout.closeDrawer(scrollSlideMenu)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The drawer is closed and the keyboard hidden before the search page opens.
        imm.hideSoftInputFromWindow(search.windowToken, 0)

        val intent = Intent(this@MainActivity, DetailsPage::class.java)
        // The query is percent-encoded, so a b&c becomes a%20b%26c.
        intent.putExtra("url", "https://www.melmeria.gr/search?q=" + Uri.encode(search.text.toString()) + "&nb_mobile_app=1&device=mobile")
        intent.putExtra("title", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("analyticTitle", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("articleTitle", "ΑΝΑΖΗΤΗΣΗ")
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }

    private fun initializeMenuCat() {
        buildModel()
    }

    private fun setListAnalyticForTitle() {

        // The analytics name is a path made of a prefix, plus a title when one is known.
        val hashCategories = GlobalConstants.hashCategories
        var valueTitle: String? = ""
        if (hashCategories != null) {
            if (catType != null) {
                if (catType.equals(GlobalConstants.CatID.IMPORTANT.value, ignoreCase = true)) {
                    valueTitle = getString(R.string.important)
                } else if (catType.equals(GlobalConstants.CatID.TRENDING.value, ignoreCase = true)) {
                    valueTitle = getString(R.string.trending)
                } else if (catType.equals(GlobalConstants.CatID.FAMOUS.value, ignoreCase = true)) {
                    valueTitle = getString(R.string.popular)
                } else if (catType.equals("article", ignoreCase = true)) {
                    valueTitle = title
                }
            } else if (categoryId != null && hashCategories[categoryId] != null) {
                val data = hashCategories[categoryId]
                if (data != null) valueTitle = data.name
            } else if (GlobalConstants.hashTags != null && tag != null && GlobalConstants.hashTags!![tag] != null) {
                val details = GlobalConstants.hashTags!![tag]
                if (details != null) valueTitle = details.name
            }
        }

        val prefix: String
        prefix = if (categoryId != null || catType != null) {
            "Κατηγορία"
        } else {
            if (tag != null) {
                "Ετικέτα"
            } else {
                "Αρχική"
            }
        }
        // Example: categoryId 12 with hashCategories["12"].name N gives "/Κατηγορία/N". No
        // category, type or tag gives "/Αρχική", and a null hashCategories leaves only the prefix.
        if (valueTitle == null || valueTitle.isEmpty()) {
            valueTitle = "/$prefix"
        } else {
            valueTitle = "/$prefix/$valueTitle"
        }
        if (GlobalConstants.LOGENABLE) Log.v("ANALYTICS", valueTitle)
        GlobalConstants.analyticsSendView(this, valueTitle)
    }


    private fun handleParsePushNotification(notificationData: String?) {
        try {
            // A null payload is parsed as an empty string and throws. That, and a missing url or
            // alert key, end in the empty catch with no dialog.
            val obj = JSONObject(notificationData ?: "")


            val articleUrl = obj.getString("url")
            val title = obj.getString("alert")
            val btnTitle = getString(R.string.view_article)
            val btnCancel = getString(R.string.cancel)

            // The positive button logs the read event and opens the link; the cancel button does
            // nothing.
            showDialog(null, title, btnCancel, btnTitle, null, {
                GlobalConstants.analyticsSendEvent(
                    this,
                    "ui_action",
                    "push_notification_read",
                    title
                )

                if (articleUrl != null) {
                    // Store links go to an external viewer. Anything else opens in DetailsPage
                    // with the app marker added by withMarker.
                    if (articleUrl.contains("play.google.com")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(articleUrl)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, DetailsPage::class.java)
                        intent.putExtra("url", GlobalConstants.withMarker(articleUrl))
                        intent.putExtra("analyticTitle", "push")
                        intent.putExtra("articleTitle", title)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    }
                }
            }, false)

        } catch (ex: Exception) {
        }
    }

    private fun handleDeepLink(deepLinkData: String?) {
        try {
            Log.d("MainActivity", "Handling Deep Link: $deepLinkData")

            GlobalConstants.analyticsSendEvent(this, "ui_action", "deep_link_open", deepLinkData)

            if (deepLinkData != null) {
                // Store links open externally, and paths containing /arthro/ open in DetailsPage
                // with the marker appended after a question mark. Other links are only logged.
                if (deepLinkData.contains("play.google.com")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(deepLinkData)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                } else if (deepLinkData.contains("/arthro/")) {
                    val intent = Intent(this, DetailsPage::class.java)
                    intent.putExtra("url", "$deepLinkData?nb_mobile_app=1&device=mobile")
                    intent.putExtra("analyticTitle", "deep_link")
                    intent.putExtra("articleTitle", "Άρθρο")
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                } 
            }
        } catch (e: Exception) {
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            // While the activity runs, a new push payload shows its dialog. Without a payload, the
            // url extra opens as in onCreate, externally or in DetailsPage without ads.
            val dataNotification = extras.getString("com.parse.Data")
            if(dataNotification != null) {
             handleParsePushNotification(dataNotification)
            } else {
                val link = extras.getString("url")
                val openExternally = extras.getBoolean("openExternally")
                if (openExternally) {
                    val browse = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    startActivity(browse)
                } else {
                    val intent = Intent(this, DetailsPage::class.java)
                    intent.putExtra("url", link)
                    intent.putExtra("showAds", false)
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                }
            }
        }
    }


    private fun initAds() {
        // Two zones are read: the one fetched with false goes to category and tag screens, and the
        // one fetched with true goes to home.
        val adId = GlobalConstants.getAdZone(this, false)
        val adIdTablet = GlobalConstants.getAdZone(this, true)

        // The banner is created here and added to content_frame. mAdViewHome must exist before
        // onCreate sets its visibility and before onPause, onResume and onDestroy use it.
        mAdViewHome = AdManagerAdView(this)
        mAdViewHome.setAdSizes(AdSize.SMART_BANNER)

        if (categoryId != null || tag != null) {
            mAdViewHome.adUnitId = adId
        } else {
            mAdViewHome.adUnitId = adIdTablet
        }

        val mAdRequest = AdManagerAdRequest.Builder().build()

        val linearLayout = findViewById<LinearLayout>(R.id.content_frame)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mAdViewHome.layoutParams = params
        linearLayout.addView(mAdViewHome)
        mAdViewHome.loadAd(mAdRequest)
        mAdViewHome.visibility = View.VISIBLE

        // A failed banner hides itself and logs the ad unit and the error code together with
        // device info.
        mAdViewHome.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                mAdViewHome.visibility = View.GONE
                GlobalConstants.analyticsSendEvent(
                    this@MainActivity,
                    "promo",
                    "ad_failed",
                    "adUnitId=${mAdViewHome.adUnitId}&error=${loadAdError.code}${GlobalConstants.getDeviceInfo(this@MainActivity)}"
                )
            }
        }
    }

    private fun initDrawerLayout() {
        // An ActionBarDrawerToggle with no overrides, which onCreate registers as the drawer
        // listener.
        mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {}
    }

    private fun getArticlesFromDB(
        page: Int,
        offset: Int,
        previousPageLastId: String?
    ) {

        // Pages hold 20 rows: page 1 gives offset 0, and page 3 gives (3 - 1) * 20 = 40.
        var countStart = page
        countStart -= 1

        // pages hold 20 articles each
        if (countStart > 0)
            countStart *= 20

        val sQuery: String
        // Favorites lists the newest rows first by rowid and marks the list as stored; Recent uses
        // the table's own row order.
        if (categoryId != null && categoryId.equals(GlobalConstants.CatID.FAVORITES.catID.toString(), ignoreCase = true)) {
            sQuery = "SELECT article_id FROM Favorites ORDER BY rowid DESC LIMIT 20 OFFSET $countStart"
            dbRecords = dbHandler.getRowsCount("Favorites")
            isFromStored = true
        } else {
            sQuery = "SELECT article_id FROM Recent LIMIT 20 OFFSET $countStart"
            dbRecords = dbHandler.getRowsCount("Recent")
        }

        val mCursor = dbHandler.getATable(sQuery)
        var articleIds = ""

        // Ids are joined with commas, for example 5,9,12, for the favourite request.
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                if (articleIds.equals("", ignoreCase = true)) {
                    articleIds =
                        articleIds + "" + mCursor.getString(mCursor.getColumnIndex("article_id"))
                } else {
                    articleIds =
                        articleIds + "," + "" + mCursor.getString(mCursor.getColumnIndex("article_id"))
                }
            }
            mCursor.close()
        }
        // Set before the request, so onResponse takes totalRecords from dbRecords.
        useDB = true
        if (articleIds.isNotEmpty()) {
            viewModel.getFavorite(page, offset, previousPageLastId, tag, articleIds)
        } else {
            // no stored articles for this page: show an empty list
            progressBar.visibility = View.GONE
            if (useDB) {
                // With no stored ids for this page, an empty adapter replaces the list, and the
                // spinners and footer go.
                mAdapter = MainAdapter(
                    mContext = this,
                    articlesList = ArrayList(),
                    mImageLoader = imageLoader,
                    imageOptions = displayImageOptions,
                    myIsTablet = isTablet,
                    catType = catType,
                    onItemClick = {
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", it.articleUrl + "?nb_mobile_app=1&device=mobile")
                        intent.putExtra("articleTitle", it.title)
                        intent.putExtra("articleID", it.id)
                        intent.putExtra("date", it.date)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    },
                    onItemTagClick = {
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", it.url + "?nb_mobile_app=1&device=mobile")
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    }
                )
                myList.adapter = mAdapter
                hideSwipeProgress()
                removeLoadingView(R.layout.list_footer)

                // The favourites screen gets the non-selectable add-article header, and alerts are
                // requested only on its first page.
                if (isFromStored) {
                    if (countStart == 0) {
                        makeAlertRequest()
                    }

                    val name = resources.getString(R.string.addArticleInfo)
                    val iconName = resources.getResourceName(R.drawable.save_post_app2)
                    removeListHeader(R.layout.list_item_header)
                    setListHeader(
                        R.layout.list_item_header,
                        ArticleHeaderData(name, iconName),
                        false,
                        R.drawable.save_post_app2
                    )

                }
                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun setNoteIndex(note: View, index: Int, cat: CategoryMenu?) {
        // The row's View.tag holds its slot in categoriesInMenu.
        note.tag = index
        if (cat != null) {
            // When a category is given, that slot of the global menu list is overwritten, which is
            // how onSwap moves items.
            GlobalConstants.categoriesInMenu?.set(index, cat)
        }
    }

    private fun getNoteIndex(note: View): Int {
        if (note.tag != null) {
            // A view without a tag yields -1.
            return note.tag as Int
        }
        return -1
    }

    private fun getCategories() {
        // Arms the shared flag, then asks for categories; the answer reaches
        // handleCategoriesResponse.
        viewModel.observeLiveData()
        viewModel.getCategories()
    }

    private fun onCatResponse(response: CategoriesResponse) {
        if (response.data.isNotEmpty()) {
            // Only entries with useInMenu set to true go to the menu.
            val csMenu = response.data.filter { it.useInMenu == true }
            val hashCategoriesMenu = csMenu.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})
            // Maps slug to id. A null slug becomes an empty key, and for equal keys the last
            // category wins.
            val hashCategoriesSlug = response.data.associateByTo(HashMap<String, String>(), {it.slug ?: ""}, {it.id.toString()})
            val hashCategories = response.data.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})
            // Keeps only the categories with a parent id above 0.
            val hashCategoriesHasParent = response.data.filter {  (it.parent ?: 0) > 0 }.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})

            GlobalConstants.hashCategoriesMenu = hashCategoriesMenu
            GlobalConstants.setCategoriesMenu(this, csMenu)
            GlobalConstants.hashCategoriesSlug = hashCategoriesSlug
            GlobalConstants.hashCategoriesHasParent = hashCategoriesHasParent
            GlobalConstants.hashCategories = hashCategories
            // The drawer is built from the new menu at once.
            buildModel()


        } else {
            onCatFailResponse()
        }
    }

    private fun onCatFailResponse() {
        // The retry button asks for the categories again; no cancel text is given.
        showDialog(
            null,
            getString(if (nc.hasConnection()) R.string.error_message else R.string.network_error),
            null,
            getString(R.string.retry),
            null,
            {
                getCategories()
            }, false
        )
    }

    private fun onResponseAlert(response: ArticlesResponse) {
        val articles = response.data
        if (!articles.isNullOrEmpty()) {
            // With a single alert, both arrows are hidden.
            if (articles.size < 2) {
                alertRightArrow.visibility = View.GONE
                alertLeftArrow.visibility = View.GONE
            }
            alert.visibility = View.VISIBLE
            alertText.text = articles[0].articleTitle
            alertIndex = 0
            alertSize = articles.size
            // The cast requires response.data to be an ArrayList at runtime.
            alertsList = articles as ArrayList<ArticleData>

            // On the notifications screen the alert strip and its shadow stay hidden even when
            // there are alerts.
            if (catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, ignoreCase = true)) {
                alertShadow.visibility = View.GONE
                alert.visibility = View.GONE
            }
        } else {
            onAlertFailResponse()
        }
    }

    private fun onAlertFailResponse() {
        alertShadow.visibility = View.GONE
        alert.visibility = View.GONE
    }

    private fun makeAlertRequest() {
        // Arms the shared flag before asking for alerts, like every other request here.
        viewModel.observeLiveData()
        viewModel.getNewsAlert(-1, -1, null, null, null)
    }

    private fun sendBranchAction() {
        // Runs only from DownloadFilesTask.doInBackground, which keeps this blocking HTTP call off
        // the main thread.
        val connectionUrl = GlobalConstants.checkPendingBranchObject()
        if (!connectionUrl.isNullOrEmpty()) {
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // The description combines the pending url, the campaign name, the device id and the
            // click action for the three analytics events below.
            val branchSubContent = "$connectionUrl - campaign_name=${GlobalConstants.campaignName}&user_id=$deviceId&click_action=${GlobalConstants.clickAction}"

            try {
                val urlToCall = URL(connectionUrl)
                GlobalConstants.analyticsSendEvent(this, "promo_events", "branch_campaign_action_init", branchSubContent)

                val connection = urlToCall.openConnection() as HttpURLConnection
                // A 200 answer counts as success; any other status, or an exception, logs the
                // failure event.
                if (connection.responseCode == 200) {
                    GlobalConstants.analyticsSendEvent(this, "promo_events", "branch_campaign_action_success", branchSubContent)
                } else {
                    GlobalConstants.analyticsSendEvent(this, "promo_events", "branch_campaign_action_fail", branchSubContent)
                }
            } catch (e: Exception) {
                GlobalConstants.analyticsSendEvent(this, "promo_events", "branch_campaign_action_fail", branchSubContent)
            }
        }
        // Set 'pendingBranch' to null after calling it once.
        GlobalConstants.editor.putString("pendingBranch", null)
        // pendingBranch is cleared after every call, including when nothing was pending, so a
        // campaign url is tried once.
        GlobalConstants.editor.commit()
    }

    private fun addAndLoadListAds() {
        if (mAdapter != null) {
            // Setting the initial ads to the list.
            if (mAdapter!!.count > 5) {
                val adView = AdManagerAdView(this)
                adView.setAdSizes(AdSize.SMART_BANNER)
                adView.adUnitId = "YOUR_AD_UNIT_ID_HOME_1"

                adView.loadAd(adRequest)
                mAdapter!!.addAd(6, adView)
            }
            if (mAdapter!!.count > 12) {
                val adView = AdManagerAdView(this)
                adView.setAdSizes(AdSize.SMART_BANNER)
                adView.adUnitId = "YOUR_AD_UNIT_ID_HOME_2"

                adView.loadAd(adRequest)
                mAdapter!!.addAd(13, adView)
            }
        }
    }

    private fun initInterstitialAd() {

        val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        // Home, with no categoryId, and all other screens use different interstitial units.
        val adId: String = if(categoryId == null){ "YOUR_AD_UNIT_ID_TAKEOVER_HOME" } else {
            "YOUR_AD_UNIT_ID_TAKEOVER_ROS"
        }
        AdManagerInterstitialAd.load(this, adId, adRequest, object :
            AdManagerInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mAdManagerInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                // The mAdManagerInterstitialAd reference will be null until
                // an ad is loaded.
                mAdManagerInterstitialAd = interstitialAd
            }
            }
        )
    }

    /**
     * Each read builds a fresh request.
     */
    private val adRequest: AdManagerAdRequest
        get() = AdManagerAdRequest.Builder().build()

    /**
     * Fetches the ad settings file in the background. It stores the advertorial JSON and the
     * splash settings in preferences, starts the splash image download, then runs
     * sendBranchAction.
     */
    inner class DownloadFilesTask : AsyncTask<URL, Int, Long>() {

        var ad: SplashAd? = null
        var json: JSONObject? = null

        override fun doInBackground(vararg params: URL): Long? {
            try {
                // Network read on the background thread. IO, JSON and other exceptions are printed
                // and end the task early, which skips sendBranchAction.
                var adsJson = GlobalConstants.readJsonFromUrl(GlobalConstants.localServerUrl("https://www.portal.example/mobile/app/android/advertisements.txt"))
                json = adsJson
                var jsonAd: JSONObject? = null
                if (adsJson != null) {
                    if (adsJson.has("splash")) {
                        jsonAd = adsJson.getJSONObject("splash")

                        if (jsonAd != null) {
                            ad = SplashAd(jsonAd)
                        }
                    }
                    // Only the advertorial settings with branch campaigns are stored.
                    if (!adsJson.has("branch_campaigns")) {
                        adsJson = null
                    }
                }

                // The preferences are prepared before GlobalConstants.editor is used below.
                if(GlobalConstants.sharedPreferences == null){
                    GlobalConstants.initSharedPreferences(this@MainActivity)
                }

                if (adsJson != null) {
                    GlobalConstants.editor.putString("advertorial_json", adsJson.toString())
                    GlobalConstants.editor.commit()
                }

                // With no splash entry, the stored splash settings are cleared and every file in
                // the splash folder except info.dat is deleted.
                if (this.ad == null) {
                    GlobalConstants.editor.putString("splash", null)
                    GlobalConstants.editor.commit()
                    val root = Environment.getExternalStorageDirectory().toString()
                    val myDir = File("$root/melmeria//")
                    if (myDir.isDirectory) {
                        val children = myDir.listFiles()
                        if (children != null) {
                            for (child in children) {
                                if (!child.name.equals(
                                        "info.dat",
                                        ignoreCase = true
                                    )
                                ) child.delete()
                            }
                        }
                    }
                } else {
                    GlobalConstants.editor.putString("splash", jsonAd.toString())
                    GlobalConstants.editor.commit()
                    var density = GlobalConstants.getDensity(this@MainActivity, true)
                    // tvdpi screens use the xhdpi image.
                    if (density != null && density.equals("tvdpi", ignoreCase = true)) {
                        density = "xhdpi"
                    }
                    // The image name is fileName_density.extension, for example splash_xhdpi.png.
                    // The local file name is the Base64 of fileName followed by _density.dat.
                    val imgURL = GlobalConstants.localServerUrl("https://www.portal.example/mobile/app/android/images/") + this.ad?.fileName + '_' + density + '.' + this.ad?.fileExtension
                    val fileName = Base64.encodeToString(this.ad?.fileName?.toByteArray(),
                        Base64.DEFAULT
                    ) + '_' + density + ".dat"
                    val imageName = this.ad?.fileName + '_' + density + '.' + this.ad?.fileExtension

                    // Both names go to ImageLoadListener along with the download.
                    imageLoader.loadImage(imgURL, ImageLoadListener(fileName, imageName, this@MainActivity))

                }
                sendBranchAction()

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Long?) {

        }
    }

    inner class StoreCategoriesTask : AsyncTask<URL, Int, Long>() {

        override fun doInBackground(vararg params: URL): Long? {
            // The whole Categories table is cleared and rewritten in the current menu order.
            dbHandler.deleteToTable("Categories", null)

            val categoriesInMenu = GlobalConstants.getCategoriesInMenu()
            if (categoriesInMenu != null) {

                for (j in categoriesInMenu.indices) {
                    if (categoriesInMenu[j] == null) continue
                    var id = categoriesInMenu[j].categoriesData.id.toString()
                    val catName = categoriesInMenu[j].categoriesData.name

                    // Entries with these fixed names, compared ignoring case, are stored under the
                    // matching CatID id instead of their server id; a row named ΔΗΜΟΦΙΛΗ gets
                    // FAMOUS's id.
                    if (catName.equals("ΚΕΝΤΡΙΚΗ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.HOME.catID.toString()
                    } else if (catName.equals("ΕΙΔΟΠΟΙΗΣΕΙΣ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.NOTIFICATIONS.catID.toString()
                    } else if (catName.equals("ΠΡΟΣΦΑΤΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.RECENT.catID.toString()
                    } else if (catName.equals("ΔΗΜΟΦΙΛΗ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.FAMOUS.catID.toString()
                    } else if (catName.equals("ΖΩΔΙΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.ZODIACS.catID.toString()
                    } else if (catName.equals("ΕΦΗΜΕΡΙΔΕΣ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.NEWSPAPERS.catID.toString()
                    } else if (catName.equals("ΠΡΟΤΕΙΝΟΜΕΝΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.RECOMMENDED.catID.toString()
                    } else if (catName.equals("ΡΟΗ ΕΙΔΗΣΕΩΝ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.ROH.catID.toString()
                    } else if (catName.equals("TRENDING", ignoreCase = true)) {
                        id = GlobalConstants.CatID.TRENDING.catID.toString()
                    }

                    dbHandler.insertCateg(id, catName)
                }
            }

            return null
        }

        override fun onPostExecute(result: Long?) {

        }
    }
}
