package gr.melmeria.melmeriaApp

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.models.ArticleHeaderData
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.models.TagDetails
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var progressBar: ProgressBar
    private var tag: String? = null
    private var categoryId: String? = null
    private var catType: String? = null
    private var title: String? = null
    private var isFromStored = false
    private lateinit var mAdViewHome: AdManagerAdView

    @JvmField
    var isTablet = false
    private var useDB: Boolean = false

    lateinit var myList: ListView
    private var mAdapter:MainAdapter? = null

    private lateinit var imageLoader: ImageLoader
    private lateinit var displayImageOptions: DisplayImageOptions
    private lateinit var dbHandler: DataBaseHandler
    lateinit var mDrawerLayout: DrawerLayout
    private var mDrawerToggle: ActionBarDrawerToggle? = null

    private var dbRecords = 0


    private fun initializeMenuCat() {
        buildModel()
    }

    private fun setListAnalyticForTitle() {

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
                val details = GlobalConstants.hashTags!![tag] as TagDetails?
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
            val obj = JSONObject(notificationData ?: "")


            val articleUrl = obj.getString("url")
            val title = obj.getString("alert")
            val btnTitle = getString(R.string.view_article)
            val btnCancel = getString(R.string.cancel)

            showDialog(null, title, btnCancel, btnTitle, null, {
                GlobalConstants.analyticsSendEvent(
                    this,
                    "ui_action",
                    "push_notification_read",
                    title
                )

                if (articleUrl != null) {
                    if (articleUrl.contains("play.google.com")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(articleUrl)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, DetailsPage::class.java)
                        intent.putExtra("url", "$articleUrl?nb_mobile_app=1&device=mobile")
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
        val adId = GlobalConstants.getAdZone(this, false)
        val adIdTablet = GlobalConstants.getAdZone(this, true)

        mAdViewHome = AdManagerAdView(this)
        mAdViewHome.setAdSizes(AdSize.SMART_BANNER)

        if (categoryId != null || tag != null) {
            mAdViewHome.adUnitId = adId
        } else {
            mAdViewHome.adUnitId = adIdTablet
        }

        val mAdRequest = AdManagerAdRequest.Builder().build()

        val linearLayout = findViewById<View>(R.id.content_frame) as LinearLayout
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mAdViewHome.layoutParams = params
        linearLayout.addView(mAdViewHome)
        mAdViewHome.loadAd(mAdRequest)
        mAdViewHome.visibility = View.VISIBLE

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
        mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {}
    }

    private fun getArticlesFromDB(
        page: Int,
        offset: Int,
        previousPageLastId: String?
    ) {

        var countStart = page
        countStart -= 1

        // pages hold 20 articles each
        if (countStart > 0)
            countStart *= 20

        val sQuery: String
        if (categoryId != null && categoryId.equals(GlobalConstants.CatID.FAVORITES.catID.toString(), ignoreCase = true)) {
            sQuery = "SELECT article_id FROM Favorites ORDER BY rowid DESC LIMIT 20 OFFSET $countStart"
            dbRecords = dbHandler.getRowsCount("Favorites")
            isFromStored = true
        } else {
            sQuery = "SELECT article_id FROM Recent LIMIT 20 OFFSET $countStart"
            dbRecords = dbHandler.getRowsCount("Recent")
        }

        val mCursor = dbHandler.getATable(sQuery)
        var articleID = ""

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                if (articleID.equals("", ignoreCase = true)) {
                    articleID =
                        articleID + "" + mCursor.getString(mCursor.getColumnIndex("article_id"))
                } else {
                    articleID =
                        articleID + "," + "" + mCursor.getString(mCursor.getColumnIndex("article_id"))
                }
            }
            mCursor.close()
        }
        useDB = true
        if (articleID.isNotEmpty()) {
            getViewModel().getFavorite(page, offset, previousPageLastId, tag, articleID)
        } else {
            // no stored articles for this page: show an empty list
            progressBar.visibility = View.GONE
            if (useDB) {
                mAdapter = MainAdapter(
                    context = this,
                    listItems = ArrayList(),
                    imageLoader = imageLoader,
                    displayImageOptions = displayImageOptions,
                    isTablet = isTablet,
                    catType = catType,
                    onArticleCallback = {
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", it.articleUrl + "?nb_mobile_app=1&device=mobile")
                        intent.putExtra("articleTitle", it.title)
                        intent.putExtra("articleID", it.id)
                        intent.putExtra("date", it.date)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    },
                    onTagCallback = {
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        intent.putExtra("url", it.url + "?nb_mobile_app=1&device=mobile")
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    }
                )
                myList.adapter = mAdapter
                hideSwipeProgress()
                removeLoadingView(R.layout.list_footer)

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
        note.tag = index
        if (cat != null) {
            GlobalConstants.categoriesInMenu?.set(index, cat)
        }
    }

    private fun getNoteIndex(note: View): Int {
        if (note.tag != null) {
            return note.tag as Int
        }
        return -1
    }

    private fun getCategories() {
        getViewModel().getCategories()
    }
}
