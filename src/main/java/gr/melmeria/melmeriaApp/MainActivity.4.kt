package gr.melmeria.melmeriaApp

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.models.ArticlesHomeResponse
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.notifications.PushManager
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private var catType: String? = null
    private var categoryId: String? = null
    private var articleID: String? = null
    private var selectedBubbleIndex = 0
    private var page = 0
    private var homePage = false

    lateinit var mDrawerLayout: DrawerLayout
    private var mAdapter: MainAdapter? = null

    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var backArrow: ImageView
    private lateinit var scrollSlideMenu: ScrollView

    private var tag: String? = null
    private var title: String? = null


    /**
     * Shows the spinner and fetches 20 items starting from the current page field, which begins at
     * 0.
     */
    private fun startInitialLoad() {
        progressBar.visibility = View.VISIBLE
        getViewModel().observeLiveData()
        customLoadMoreDataFromApi(page = page, offset = 20)
    }

    /**
     * The observeLiveData flag makes each load handle only one response: the first to arrive
     * clears it, and later emissions are ignored until it is set again. A null response goes to
     * the failure handler.
     */
    private fun handleArticlesResponse(response: ArticlesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                onResponse(response)
            }
        }
    }

    private fun handleTitleResponse(response: ArticlesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            // A null title response is dropped without a failure callback, but the flag is still
            // cleared.
            response?.let { onResponseTitle(it) }
        }
    }

    private fun handleAlertResponse(response: ArticlesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onAlertFailResponse()
            } else {
                onResponseAlert(response)
            }
        }
    }

    private fun handleCategoryArticlesResponse(response: ArticlesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                onCategoriesArticleResponse(response)
            }
        }
    }

    private fun handleCategoriesResponse(response: CategoriesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onCatFailResponse()
            } else {
                onCatResponse(response)
            }
        }
    }

    private fun handleArticlesFallbackResponse(response: ArticlesResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                onResponse(response)
            }
        }
    }

    private fun handleCmsHomeResponse(response: ArticlesHomeResponse?) {
        if (getViewModel().observeLiveData) {
            getViewModel().observeLiveData = false
            if (response == null) {
                onFailResponse()
            } else {
                onCMSHomeResponse(response)
            }
        }
    }

    /**
     * Opens a fresh MainActivity with no extras, then closes the drawer if it is showing.
     */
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

            // The preference is saved and push enabled even when system notifications are off; the
            // dialog only offers a shortcut to the settings screen.
            GlobalConstants.editor.putBoolean("receivePush", true)
            PushManager.enablePushNotifications(applicationContext)
        } else {
            GlobalConstants.editor.putBoolean("receivePush", false)
            PushManager.disablePushNotifications()
        }
        // One synchronous commit covers both branches.
        GlobalConstants.editor.commit()
    }

    private fun onBubble0Click(view: View) {
        // Tapping the bubble that is already selected does nothing, so the list does not scroll
        // again.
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
        // Opens the category list 100 ms after the tap instead of immediately.
        Handler().postDelayed({ openRohArticles() }, 100)
    }

    private fun openRohArticles() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("title", getString(R.string.rohLowerCase))
        intent.putExtra("category", GlobalConstants.CatID.ROH.catID.toString())
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }

    private fun checkAndroid13PushNotificationsPermission() {
        // Asks for the permission only when no rationale is due; request code 1 identifies the
        // result.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    fun customLoadMoreDataFromApi(page: Int, offset: Int) {
        if(swipeLayout.isRefreshing) {
            this.page = 1
        }

        // Id of the last loaded article, used to fetch the page that follows it
        val previousPageLastId = if (page > 1 && (mAdapter?.count ?: 0) > 0) mAdapter?.articles?.get((if (mAdapter != null && mAdapter?.articles != null) mAdapter!!.articles?.size!! - 1 else 0).toInt())?.id.toString() else null

        // "article" is checked first, so it wins over the home and tag checks below.
        if (catType.equals("article", true)) {
            backArrow.visibility = View.VISIBLE
            homePage = false
            getArticlesFromDB(page, offset, previousPageLastId)
        } else if (categoryId == null && tag == null || catType.equals("home", true)) {
            backArrow.visibility = View.INVISIBLE
            homePage = true
            // Pinning catType to "home" keeps later calls, including paging and refresh, on this
            // branch.
            catType = "home"
            getViewModel().getNewHomeArticles()
        } else if (tag != null) {
            backArrow.visibility = View.VISIBLE
            homePage = false
            getViewModel().getTags(page, offset, previousPageLastId, tag!!, "")
            // Extra home page data is requested only when no title was given.
            if(title == null) {
                getViewModel().getHomePageData(-1, -1, null, null, DisplayMetrics().widthPixels.toString(), articleID,true)
            }
        } else {
            backArrow.visibility = View.VISIBLE
            homePage = false
            val width = DisplayMetrics().widthPixels.toString()

            // These ids have dedicated endpoints below; "-7" is excluded here and so falls through
            // to getNotificationsData.
            if (catType == null && categoryId != "-2" && categoryId != "-11" && categoryId != "-7" && categoryId != "28") {
                getViewModel().getCategoryData(
                    page,
                    20,
                    catType,
                    width,
                    categoryId ?: catType
                )
            } else if (catType == "popular" || categoryId == "-2") {
                getViewModel().getPopularArticles()
            } else if (catType == "trending" || categoryId == "-11") {
                getViewModel().getTrendingArticles(10)
            } else if (catType == "zwdia" || categoryId == "28") {
                getViewModel().getSigns()
            } else {
                getViewModel().getNotificationsData(
                    page,
                    20,
                    catType,
                    width,
                    categoryId ?: catType
                )
            }
        }
    }

}
