package gr.melmeria.melmeriaApp

import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.material.switchmaterial.SwitchMaterial
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.databinding.ActivityMainBinding
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.EndlessScrollListener
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.ui.MainViewModel
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout

/**
 * The activity is its own click and swipe-to-refresh listener, so one onClick serves every view it
 * is registered on.
 */
class MainActivity : BaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    // Activity members
    var mAdManagerInterstitialAd: AdManagerInterstitialAd? = null
    private var hasHeader = false
    /**
     * Nullable so that "not yet received" (null) stays distinct from an explicit false.
     */
    private var receiveValue: Boolean? = null
    private var openInExternalBrowser = false
    private var isFromStored = false
    private var useDB = false
    private var endlessListenerObject: EndlessScrollListener? = null
    private var dbHandler: DataBaseHandler? = null
    private var doRefresh = false
    var isTablet: Boolean = false

    // Intent members
    private var url: String? = null
    private var totalPages = 0
    private var totalRecords = 0

    // Page load members
    private var page = 1
    private var title: String? = null
    private var pushURL: String? = null
    private var catType: String? = null
    private var categoryId: String? = null

    // Prefs members
    private var imageLoader: ImageLoader? = null
    private var displayImageOptions: DisplayImageOptions? = null
    private var alertsList: ArrayList<ArticleData>? = null
    private var binding: ActivityMainBinding? = null
    private var rollingAllowed = false
    private var articleID: String? = null

    //Deeplinkings
    private var deepLinkData: String? = null

    // UI members
    var myList: ListView? = null
    private var mAdapter: MainAdapter? = null
    var alert: View? = null
    private var alertText: TextView? = null
    private var alertRightArrow: ImageView? = null
    private var alertLeftArrow: ImageView? = null
    private var alertShadow: ImageView? = null
    private var container: DragLinearLayout? = null

    // Adapter view fields
    private var header: View? = null
    private var footer: View? = null
    private var alertIndex = 0
    private var dbRecords = 0
    private var alertSize = 0

    // UI Objects
    var sideMenuIcon: ImageView? = null
    private var backArrow: ImageView? = null
    var notificationSwitchMaterial: SwitchMaterial? = null
    var notificationStateView: LinearLayout? = null
    var search: EditText? = null
    var searchButton: ImageView? = null
    var searchClear: ImageView? = null
    private var progressBar: ProgressBar? = null
    var categoryTitleLayout: LinearLayout? = null
    var bubbleUnderlineLayout: LinearLayout? = null
    var bubblesLayout: LinearLayout? = null

    // Network Connection Monitor
    private var nc: NetworkConnectionMonitor? = null

    // Bubble Fields
    private var bubbleLine: View? = null
    private var bubble1: LinearLayout? = null
    private var bubble2: LinearLayout? = null
    private var bubble3: LinearLayout? = null
    private var bubble4: LinearLayout? = null
    private var bubbleRoh: LinearLayout? = null
    /**
     * Accessing these lists before they are assigned throws UninitializedPropertyAccessException,
     * so they must be set before any bubble code runs.
     */
    private lateinit var bubbles: List<LinearLayout>
    private lateinit var bubblesUnderline: List<ImageView>
    private lateinit var bubbleTexts: List<TextView>

    // Trying to avoid array pointer exceptions
    private var selectedBubbleIndex = -1

    // Menu ITems
    private var favourites: TextView? = null
    private var settings: TextView? = null
    private var terms: TextView? = null
    private var contact: TextView? = null
    private var recent: TextView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var scrollSlideMenu: ScrollView? = null

    var mDrawerLayout: DrawerLayout? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null

    //Admob members
    private var mAdViewHome: AdManagerAdView? = null
    private var homePage = false

    // Tagging
    private var tag: String? = null

    // Prefs fields
    private var prefs: SharedPreferences? = null

    // View Model instance
    private val viewModel: MainViewModel by viewModels()

    companion object {
        // Senders and this activity must use the same key string, so renaming the value stops
        // existing senders' deep link data from being found.
        const val EXTRA_DEEP_LINK_DATA = "EXTRA_DEEP_LINK_DATA"
    }
}
