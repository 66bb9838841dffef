package gr.melmeria.melmeriaApp

import android.os.AsyncTask
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.entities.SplashAd
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesData
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var dbHandler: DataBaseHandler

    private var mAdapter: MainAdapter? = null

    private var categoryId: String? = null
    private var catType: String? = null

    lateinit var alert: View
    private lateinit var alertLeftArrow: ImageView
    private lateinit var alertRightArrow: ImageView
    private lateinit var alertShadow: ImageView
    private lateinit var alertText: TextView

    private var alertIndex: Int = 0
    private var alertSize: Int = 0
    private var alertsList: ArrayList<ArticleData>? = null
    private var url: String? = null

    private lateinit var nc: NetworkConnectionMonitor
    private lateinit var imageLoader: ImageLoader

    private fun onCatResponse(response: CategoriesResponse) {
        if (response.data.isNotEmpty()) {
            val csMenu = response.data.filter { it.useInMenu == true }
            // Each map is keyed by the category id as text. If two entries share a key, the later
            // one overwrites the earlier.
            val hashCategoriesMenu = csMenu.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})
            // Categories with a null slug are all keyed under "", so only the last of them stays
            // reachable by slug.
            val hashCategoriesSlug = response.data.associateByTo(HashMap<String, String>(), {it.slug ?: ""}, {it.id.toString()})
            val hashCategories = response.data.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})
            val hashCategoriesHasParent = response.data.filter {  (it.parent ?: 0) > 0 }.associateByTo(HashMap<String, CategoriesData>(), {it.id.toString()}, {it})

            GlobalConstants.hashCategoriesMenu = hashCategoriesMenu
            GlobalConstants.setCategoriesMenu(this, csMenu as ArrayList<CategoriesData>)
            GlobalConstants.hashCategoriesSlug = hashCategoriesSlug
            GlobalConstants.hashCategoriesHasParent = hashCategoriesHasParent
            GlobalConstants.hashCategories = hashCategories
            // The model is built only after every category map is published, since building it may
            // read them.
            buildModel()


        } else {
            // An empty category list is handled like a failed request, so the user gets the retry
            // dialog instead of an empty screen.
            onCatFailResponse()
        }
    }

    private fun onCatFailResponse() {
        // The message depends on whether a connection exists. Retry requests the categories again,
        // which leads back to onCatResponse.
        showDialog(
            null,
            getString(if (nc.hasConnection()) R.string.error_message else R.string.network_error),
            null,
            getString(R.string.retry),
            null,
            {
                viewModel.getCategories()
            }, false
        )
    }

    private fun onResponseAlert(response: ArticlesResponse) {
        val articles = response.data
        if (!articles.isNullOrEmpty()) {
            // With a single alert there is nothing to page to, so both arrows are hidden. Nothing
            // in this method makes them visible again.
            if (articles.size < 2) {
                alertRightArrow.visibility = View.GONE
                alertLeftArrow.visibility = View.GONE
            }
            alert.visibility = View.VISIBLE
            alertText.text = articles[0].articleTitle
            // The index is reset to match the first title shown above.
            alertIndex = 0
            alertSize = articles.size
            alertsList = articles as ArrayList<ArticleData>

            // In the notifications category the alert bar stays hidden, although the alerts are
            // still stored for paging.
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
        viewModel.observeLiveData()
        viewModel.getNewsAlert(-1, -1, null, null, null)
    }

    /**
     * This opens an HTTP connection, so it has to run off the main thread. Its caller is
     * DownloadFilesTask.doInBackground.
     */
    private fun sendBranchAction() {
        val connectionUrl = GlobalConstants.checkPendingBranchObject()
        if (!connectionUrl.isNullOrEmpty()) {
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            val branchSubContent = "$connectionUrl - campaign_name=${GlobalConstants.campaignName}&user_id=$deviceId&click_action=${GlobalConstants.clickAction}"

            try {
                val urlToCall = URL(connectionUrl)
                GlobalConstants.analyticsSendEvent(this, "promo_events", "branch_campaign_action_init", branchSubContent)

                val connection = urlToCall.openConnection() as HttpURLConnection
                // Reading responseCode sends the request. Only exactly 200 is logged as success;
                // any other code or exception is logged as a failure.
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
        // The pending value is cleared whatever the outcome, including when nothing was pending,
        // so a campaign URL is called at most once.
        GlobalConstants.editor.commit()
    }

    private fun addAndLoadListAds() {
        if (mAdapter != null) {
            // Setting the initial ads to the list.
            if (mAdapter!!.count > 5) {
                val adView = AdManagerAdView(this)
                adView.setAdSizes(AdSize.SMART_BANNER)
                adView.adUnitId = "YOUR_AD_UNIT_ID_HOME_1"

                // Each read of adRequest builds a new request.
                val adRequest = adRequest
                if (adRequest != null) adView.loadAd(adRequest)
                mAdapter!!.addAd(6, adView)
            }
            if (mAdapter!!.count > 12) {
                val adView = AdManagerAdView(this)
                adView.setAdSizes(AdSize.SMART_BANNER)
                adView.adUnitId = "YOUR_AD_UNIT_ID_HOME_2"

                val adRequest = adRequest
                if (adRequest != null) adView.loadAd(adRequest)
                mAdapter!!.addAd(13, adView)
            }
        }
    }

    private fun initInterstitialAd() {

        val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        // A null categoryId selects the home takeover unit; any category selects the other unit.
        val adId: String = if(categoryId == null){ "YOUR_AD_UNIT_ID_TAKEOVER_HOME" } else {
            "YOUR_AD_UNIT_ID_TAKEOVER_ROS"
        }
        AdManagerInterstitialAd.load(this, adId, adRequest, object :
            AdManagerInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The reference is cleared so that an ad from an earlier load is not shown after a
                // failed one.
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

    private val adRequest: AdManagerAdRequest
        get() = AdManagerAdRequest.Builder().build()

    /**
     * Runs on a background thread. Every exception is only printed, and the result is always null.
     */
    inner class DownloadFilesTask : AsyncTask<URL, Int, Long>() {

        var ad: SplashAd? = null
        var json: JSONObject? = null

        override fun doInBackground(vararg params: URL): Long? {
            try {
                var adsJson = GlobalConstants.readJsonFromUrl("https://www.portal.example/mobile/app/android/advertisements.txt")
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
                        // Without branch_campaigns nothing is written, so any previously stored
                        // advertorial_json is left as it was.
                        adsJson = null
                    }
                }

                // The task may run before shared preferences are set up, and the editor below
                // depends on them.
                if(GlobalConstants.sharedPreferences == null){
                    GlobalConstants.initSharedPreferences(this@MainActivity)
                }

                if (adsJson != null) {
                    GlobalConstants.editor.putString("advertorial_json", adsJson.toString())
                    GlobalConstants.editor.commit()
                }

                // With no splash ad, the stored splash is cleared and every cached file in the
                // folder except info.dat is deleted.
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
                    // A tvdpi device gets the xhdpi image.
                    if (density != null && density.equals("tvdpi", ignoreCase = true)) {
                        density = "xhdpi"
                    }
                    // For example, fileName "promo", density "xhdpi" and extension "png" give
                    // ".../images/promo_xhdpi.png". Here imageName would be "promo_xhdpi.png".
                    val imgURL = "https://www.portal.example/mobile/app/android/images/" + this.ad?.fileName + '_' + density + '.' + this.ad?.fileExtension
                    // The cached file name is the Base64 of the ad's fileName, followed by "_" +
                    // density + ".dat".
                    val fileName = Base64.encodeToString(this.ad?.fileName?.toByteArray(),
                        Base64.DEFAULT
                    ) + '_' + density + ".dat"
                    val imageName = this.ad?.fileName + '_' + density + '.' + this.ad?.fileExtension

                    imageLoader.loadImage(imgURL, ImageLoadListener(fileName, imageName, this@MainActivity))

                }
                // Called here so that its network call runs on this background thread, after
                // shared preferences are ready.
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

    /**
     * Replaces the whole Categories table with the current menu categories.
     */
    inner class StoreCategoriesTask : AsyncTask<URL, Int, Long>() {

        override fun doInBackground(vararg params: URL): Long? {
            // The table is emptied first, so categories no longer in the menu do not remain
            // stored.
            dbHandler.deleteToTable("Categories", null)

            val pages = GlobalConstants.getCategoriesInMenu()
            if (pages != null) {

                for (j in pages.indices) {
                    var id = pages[j].categoriesData.id.toString()
                    val categId = pages[j].categoriesData.name
                    val catidNameStr = categId

                    // Categories with these fixed names are stored under the matching CatID id.
                    // Every other category keeps its server id.
                    if (catidNameStr.equals("ΚΕΝΤΡΙΚΗ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.HOME.catID.toString()
                    } else if (catidNameStr.equals("ΕΙΔΟΠΟΙΗΣΕΙΣ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.NOTIFICATIONS.catID.toString()
                    } else if (catidNameStr.equals("ΠΡΟΣΦΑΤΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.RECENT.catID.toString()
                    } else if (catidNameStr.equals("ΔΗΜΟΦΙΛΗ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.FAMOUS.catID.toString()
                    } else if (catidNameStr.equals("ΖΩΔΙΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.ZODIACS.catID.toString()
                    } else if (catidNameStr.equals("ΕΦΗΜΕΡΙΔΕΣ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.NEWSPAPERS.catID.toString()
                    } else if (catidNameStr.equals("ΠΡΟΤΕΙΝΟΜΕΝΑ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.RECOMMENDED.catID.toString()
                    } else if (catidNameStr.equals("ΡΟΗ ΕΙΔΗΣΕΩΝ", ignoreCase = true)) {
                        id = GlobalConstants.CatID.ROH.catID.toString()
                    } else if (catidNameStr.equals("TRENDING", ignoreCase = true)) {
                        id = GlobalConstants.CatID.TRENDING.catID.toString()
                    }

                    dbHandler.insertCateg(id, categId)
                }
            }

            return null
        }

        override fun onPostExecute(result: Long?) {

        }
    }

    companion object
}
