package gr.melmeria.melmeriaApp

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import gr.melmeria.melmeriaApp.databinding.ActivityMainBinding
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.ActionBarListener
import gr.melmeria.melmeriaApp.listeners.EndlessScrollListener
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.notifications.PushManager
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    companion object

    private val viewModel: MainViewModel by viewModels()
    private var tag: String? = null
    lateinit var sideMenuIcon: ImageView
    lateinit var searchClear: ImageView
    private lateinit var backArrow: ImageView
    private lateinit var alertShadow: ImageView

    lateinit var categoryTitleLayout: LinearLayout
    lateinit var notificationStateView: LinearLayout
    lateinit var notificationSwitchMaterial: SwitchMaterial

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

    private lateinit var bubbleTexts: List<TextView>
    /**
     * Ranges 0 to 4, indexing bubbleTexts. The scroll sync only ever sets 0 to 3.
     */
    private var selectedBubbleIndex = 0

    lateinit var alert: View
    private lateinit var alertText: TextView
    private lateinit var alertLeftArrow: ImageView
    private lateinit var alertRightArrow: ImageView

    private lateinit var container: DragLinearLayout
    private lateinit var scrollSlideMenu: ScrollView

    var isTablet = false
    private var page = 0
    private var totalRecords: Int = 0
    private var url: String? = null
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
     * Stays false until a bubble is tapped, so scrolling does not move the bubble selection before
     * then.
     */
    private var rollingAllowed: Boolean = false
    private lateinit var endlessListenerObject: EndlessScrollListener

    private lateinit var mDrawerToggle: ActionBarDrawerToggle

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
     * Stays null unless this screen shows the notifications category.
     */
    private var receiveValue: Boolean? = null

    // Notifications data.
    private var pushURL: String? = null

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isTablet = resources.getBoolean(R.bool.isTablet)

        myList = binding.mainView.listView

        progressBar = binding.mainView.progressBar
        alert = findViewById<View>(R.id.alert)
        // Initialise default SharedPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        alertText = binding.mainView.alert.alertText
        alertRightArrow = binding.mainView.alert.rightArrow
        alertLeftArrow = binding.mainView.alert.leftArrow
        alertRightArrow.setOnClickListener(this)
        alertLeftArrow.setOnClickListener(this)
        alertText.setOnClickListener(this)

        // Fetch data for the app
        DownloadFilesTask().execute()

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
        // bubbleRoh is left out here but is last in bubbleTexts. Indices 0 to 3 therefore mean
        // bubble1 to bubble4, and index 4 means bubbleRoh.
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
        // ImageLoader is a process-wide singleton, so this configuration applies to every screen
        // that uses it.
        imageLoader = ImageLoader.getInstance()
        imageLoader.init(config)
        // Observe the view model data.
        Handler().postDelayed({
        }, 1000)
        viewModel.homeData.observe(this, Observer {
        })
        viewModel.titleData.observe(this, Observer {
        })
        viewModel.alertData.observe(this, Observer {
        })
        viewModel.categoryData.observe(this, Observer {
        })
        viewModel.categoriesData.observe(this, Observer {
        })
        viewModel.favoriteData.observe(this, Observer {
        })
        viewModel.newHomeData.observe(this, Observer {
        })

        // Open helper and database.
        dbHandler = DataBaseHandler.getInstance(this)


        initSwipeOptions()

        // Parse the bundle and extract the extra
        val extras = intent.extras
        // Every key is optional. Missing strings stay null, and openExternally defaults to false.
        if (extras != null) {
            categoryId = extras.getString("category")
            catType = extras.getString("catType")
            title = extras.getString("title")
            tag = extras.getString("tag")
            articleID = extras.getString("article_id")
            pushURL = extras.getString("com.parse.Data")
            url = extras.getString("url")
            openInExternalBrowser = extras.getBoolean("openExternally")

            deepLinkData = extras.getString("EXTRA_DEEP_LINK_DATA")
        }

        // If the action bar icon is clicked we need to refresh the category.
        if (categoryId != null && catType != GlobalConstants.CatID.HOME.value) {
            binding.toolBar.logoTitle.setOnClickListener {
                val intent = Intent(this, CategoryActivity::class.java)
                intent.putExtra("refresh", true)
                intent.putExtra("category", categoryId)
                intent.putExtra("title", title)
                intent.putExtra("tag", tag)
                // article_id is forwarded only when one was received.
                articleID?.let { intent.putExtra("article_id", it) }
                startActivity(intent)
            }
        } else {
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
        // A "url" extra is opened at once. With openExternally it goes to the system browser,
        // otherwise to DetailsPage with ads turned off.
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
        // Kept ahead of the branch below, which sets mAdViewHome's visibility. Reading a lateinit
        // property before it is assigned throws.
        initAds()

        initInterstitialAd()

        // Notifications
        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)

        // In the notifications category, the stored preference defaults to on only when the system
        // allows notifications for the app. When the system blocks them, push is disabled whatever
        // was stored.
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

            notificationStateView.visibility = View.VISIBLE
            mAdViewHome.visibility = View.GONE
            categoryTitleLayout.visibility = View.GONE
            bubblesLayout.visibility = View.GONE
            bubbleUnderlineLayout.visibility = View.GONE

            // A null receiveValue shows the switch as off.
            notificationSwitchMaterial.isChecked = receiveValue ?: false
            // The switch listener below dereferences GlobalConstants.sharedPreferences with !!, so
            // it must be initialised before any toggle.
            if(GlobalConstants.sharedPreferences == null){
                GlobalConstants.initSharedPreferences(this)
            } 

            // While system notifications are blocked, toggling stores nothing and sends the user
            // to the app's notification settings page instead.
            notificationSwitchMaterial.setOnCheckedChangeListener { buttonView, isChecked ->
                if (notificationManagerCompat.areNotificationsEnabled()){
                    receiveValue = isChecked
                    if (receiveValue == true) {
                        PushManager.enablePushNotifications(applicationContext)
                    } else {
                        PushManager.disablePushNotifications()
                    }
                    // The choice is written under two keys: GlobalConstants.RECEIVEPUSH and
                    // "receivePush" in the default preferences. The latter is what this screen
                    // reads on the next open.
                    GlobalConstants.sharedPreferences!!.edit().putBoolean(GlobalConstants.RECEIVEPUSH, isChecked).apply()
                    prefs.edit().putBoolean("receivePush", isChecked).apply()
                } else {
                    startActivity(intent.apply {
                        action = ACTION_APP_NOTIFICATION_SETTINGS
                        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    })
                }
            }
        } else if (title != null && title?.length != 0 && !catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, true) && categoryId != null) {
            categoryTitleLayout.visibility = View.VISIBLE
            notificationStateView.visibility = View.GONE
            bubblesLayout.visibility = View.GONE
            bubbleUnderlineLayout.visibility = View.GONE
            mAdViewHome.visibility = View.VISIBLE
            binding.mainView.catTitle.text = title
        } else {
            // Push notifications.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ){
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

        val listener = ActionBarListener(this, mDrawerLayout, scrollSlideMenu)

        // mDrawerToggle is lateinit, so initDrawerLayout above must run first.
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        findViewById<ImageView>(R.id.imageView2).setOnClickListener(listener)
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

        // Infinite-scroll listener. loading starts true, so the first rise in totalItemCount marks
        // the first page as loaded instead of triggering a fetch. visibleThreshold = 5 means the
        // next page is requested once five or fewer items remain below the visible window.
        endlessListenerObject = object: EndlessScrollListener(swipeLayout!!) {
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

            fun setEnabled(value: Boolean) {
                setMPaused(!value)
            }

            // Only a finger drag pauses the listener. Idle and fling states resume it.
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Pause the listener while the user drags the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    setEnabled(false)
                } else {
                    setEnabled(true)
                }

            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // && binds tighter than ||, so the home category always qualifies. Otherwise only
                // a screen with neither category id nor tag does. Bubble syncing does nothing
                // until a bubble tap sets rollingAllowed.
                if (categoryId == null && tag == null || catType.equals("home", true)) {
                    if (rollingAllowed) {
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

                // Pull-to-refresh is allowed only when the list is scrolled fully to the top:
                // first item at index 0 with its top edge not above the list. An empty list counts
                // as at the top.
                val enable = firstVisibleItem == 0 && firstVisibleTop >= 0
                swipeLayout!!.isEnabled = enable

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
                    loading = false
                    previousTotalItemCount = totalItemCount
                    currentPage++
                }

                // If it isn’t currently loading, we check to see if we have breached
                // the visibleThreshold and need to reload more data; a running refresh also loads.
                // If we do need to reload some more data, we execute onLoadMore to fetch the data.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold || swipeLayout!!.isRefreshing) {
                    onLoadMore(currentPage + 1, totalItemCount)
                    loading = true
                }

            }

            // Defines the process for actually loading more data based on page
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Once totalRecords items are shown, the footer spinner is removed and nothing
                // more is fetched. A running refresh bypasses this so it can still reload.
                if (totalItemsCount >= totalRecords && !swipeLayout!!.isRefreshing) {
                    removeLoadingView(R.layout.list_footer)
                    return
                }

                viewModel.observeLiveData()
                // Pages are requested 20 items at a time.
                customLoadMoreDataFromApi(page, 20)
            }
        }

        myList.setOnScrollListener(endlessListenerObject)


        // Handle the intent (Url provided by the push)
        if (pushURL != null) {
            if (pushURL!!.length > 0) {
                handleParsePushNotification(pushURL)
            }
        }

        if (!TextUtils.isEmpty(deepLinkData)) {
            handleDeepLink(deepLinkData)
        }

        // Each bubble jumps the list to its index + 1, one past the list's first position. Tapping
        // also turns on scroll-driven bubble syncing.
        bubble1.setOnClickListener {

            myList.setSelection(1)
            if (selectedBubbleIndex != 0) {
                selectBubble(0)
            }
            rollingAllowed = true
            bubblesLayout.visibility = View.VISIBLE
            bubbleUnderlineLayout.visibility = View.VISIBLE
        }
        bubble2.setOnClickListener {

            myList.setSelection(2)
            if (selectedBubbleIndex != 1) {
                rollingAllowed = true
                selectBubble(1)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        bubble3.setOnClickListener {
            myList.setSelection(3)
            if (selectedBubbleIndex != 2) {
                rollingAllowed = true
                selectBubble(2)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        bubble4.setOnClickListener {
            myList.setSelection(4)

            if (selectedBubbleIndex != 3) {
                rollingAllowed = true
                selectBubble(3)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
        // bubbleRoh jumps to the same position as bubble4 but selects index 4.
        bubbleRoh.setOnClickListener {
            myList.setSelection(4)
            if (selectedBubbleIndex != 4) {
                rollingAllowed = true
                selectBubble(4)
                bubblesLayout.visibility = View.VISIBLE
                bubbleUnderlineLayout.visibility = View.VISIBLE
            }
        }
    }

}
