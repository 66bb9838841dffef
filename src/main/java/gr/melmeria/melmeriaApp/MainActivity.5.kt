package gr.melmeria.melmeriaApp

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.EndlessScrollListener
import gr.melmeria.melmeriaApp.listeners.SwipeDismissListViewTouchListener
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticleHeaderData
import gr.melmeria.melmeriaApp.models.ArticleTagDetails
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    internal lateinit var myList: ListView
    private lateinit var progressBar: ProgressBar

    internal var isTablet = false

    private var page = 0
    private var totalPages = 0
    private var totalRecords = 0

    private var mAdapter: MainAdapter? = null
    private var isFromStored = false
    private var useDB = false
    private var dbRecords: Int = 0
    private var catType: String? = null
    private lateinit var dbHandler: DataBaseHandler

    private lateinit var imageLoader: ImageLoader
    private lateinit var displayImageOptions: DisplayImageOptions

    private var hasHeader = false
    private var header: View? = null
    private lateinit var footer: View
    private lateinit var endlessListenerObject: EndlessScrollListener

    // Shows a fetched page of articles, sets up the list adapter and the handlers
    // that delete (swipe) or open (click) list items.
    private fun onResponse(response: ArticlesResponse?) {

        // The spinner is hidden first so it also goes away when the response is null or holds no
        // articles.
        progressBar.visibility = View.GONE

        if (response != null) {
            // An empty page returns before the increment at the end, so the page counter does not
            // advance. A null response does advance it.
            if (response.data.isEmpty()) {
                return
            }

            totalPages = response.totalPages
            // In stored-articles mode the total comes from the local record count, not from the
            // server's article total.
            totalRecords = if (useDB) dbRecords else response.totalArticles

            // The page counter is compared before it is incremented at the end, so the footer is
            // removed once the last page reported by the server has been shown.
            if (page == totalPages) {
                removeLoadingView(R.layout.list_footer)

            }


            // A new adapter replaces the list contents on the first page, or when none exists yet.
            // Later pages are appended to the existing one.
            if (page == 1 || mAdapter == null) {


                mAdapter = MainAdapter(
                    this@MainActivity,
                    response.data,
                    imageLoader,
                    displayImageOptions,
                    isTablet,
                    catType,
                    onClickForAdapter = { data: ArticleData ->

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
                    onClickForAdapterTags= {  data: ArticleTagDetails ->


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

                addAndLoadListAds()

                hideSwipeProgress()


            } else (
                    mAdapter?.addArticles(response.data)
                    )


            // The alert request runs only after a first page that actually filled the list.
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
                        // An exception here is printed and skipped. Whatever is left in newItems
                        // is still appended below.
                        e.printStackTrace()
                    }
                }


                mAdapter?.addArticles(newItems)

            }





            if (useDB) {
                // Swipe-to-delete is installed only for stored articles, and only when the list is
                // not empty.
                if (isFromStored && (mAdapter?.count ?: 0) > 0) {

                    var articleInfo =
                        getString(R.string.deleteArticleInfo)
                    var articleImage =
                        resources.getResourceName(R.drawable.apothikeumena_swipe)
                    // The preference defaults to true when unset, so the delete hint is shown
                    // until it is turned off.
                    if (GlobalConstants.sharedPreferences.getBoolean("removeDeleteInfo", true)) {


                        // The old header is removed first so the list never holds two copies of
                        // it.
                        removeListHeader(R.layout.list_item_header)
                        setListHeader(
                            R.layout.list_item_header,
                            ArticleHeaderData(articleInfo, articleImage),
                            true,
                            R.drawable.apothikeumena_swipe)

                    }

                    val touchListener = SwipeDismissListViewTouchListener(
                        myList,
                        object : SwipeDismissListViewTouchListener.OnDismissCallback {
                            override fun onDismiss(
                                listView: ListView?,
                                reverseSortedPositions: IntArray?
                            ) {
                                if (reverseSortedPositions != null) {

                                    // The positions arrive in reverse order. Removing from the
                                    // highest position down keeps the lower positions valid while
                                    // items are taken out.
                                    for (position in reverseSortedPositions) {

                                        var mPosition = position
                                        // When a header occupies row 0, list positions are one
                                        // ahead of adapter indexes. For example, list row 3 maps
                                        // to article 2.
                                        if (hasHeader && mPosition > 0) {
                                            mPosition -= 1
                                        }


                                        val data = mAdapter?.getArticleAt(mPosition)
                                        if (data != null) {

                                            // The favorite is deleted from the Favorites table
                                            // before it is removed from the adapter, so the stored
                                            // data and the list stay in step.
                                            dbHandler.deleteToTable(
                                                "Favorites",
                                                "article_id=" + data.id
                                            )

                                            mAdapter?.removeArticle(data)
                                        }
                                    }
                                }

                                // After the last stored article is swiped away, the header
                                // switches to the hint for adding articles.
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

            // Taps on the footer or header views are ignored. Every other tap is shifted past the
            // header the same way as a swipe.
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

        page++
    }


}
