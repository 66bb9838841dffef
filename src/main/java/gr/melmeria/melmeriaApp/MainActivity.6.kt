package gr.melmeria.melmeriaApp

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.databinding.ActivityMainBinding
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.EndlessScrollListener
import gr.melmeria.melmeriaApp.listeners.SwipeDismissListViewTouchListener
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticleHeaderData
import gr.melmeria.melmeriaApp.models.ArticlesHomeResponse
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

// Part 5 of 10 of the class MainActivity. This part handles a home
// response: it creates or refreshes the article adapter, removes duplicate articles,
// manages the delete-info header and the list click handlers, and fills the bubbles.
// Used here, declared in other parts:
//   private fun selectBubble(bubblahNumbah: Int)
//   private fun onActionClick(item: CategoryMenu)
//   private fun setListHeader(resId: Int, headerArticle: ArticleHeaderData, selectable: Boolean, imageID: Int)
//   private fun removeListHeader(resId: Int)
//   private fun hideSwipeProgress()
//   private fun makeAlertRequest()
//   private fun addAndLoadListAds()
class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private val REMOVE_DELETE_INFO_KEY = "removeDeleteInfo"
    private lateinit var footer: View
    private var mAdapter: MainAdapter? = null
    private var hasHeader = false
    private lateinit var progressBar: ProgressBar
    private var isFromStored = false
    internal lateinit var myList: ListView
    private lateinit var dbHandler: DataBaseHandler
    private lateinit var imageLoader: ImageLoader
    private lateinit var displayImageOptions: DisplayImageOptions
    private lateinit var endlessListenerObject: EndlessScrollListener
    private var header: View? = null
    private var useDB = false
    private lateinit var bubbleTexts: List<TextView>
    internal var isTablet: Boolean = false
    private var catType: String? = null
    private lateinit var bubbleRoh: LinearLayout
    internal lateinit var bubbleUnderlineLayout: LinearLayout
    private var selectedBubbleIndex = 0
    private var rollingAllowed = false
    private lateinit var binding: ActivityMainBinding

    private fun onCMSHomeResponse(data: ArticlesHomeResponse) {
        progressBar.visibility = View.GONE
        // An empty response only hides the progress bar; it returns before the bubbles are built,
        // so initBubbles never sees an empty list.
        if (data.data.isEmpty()) return
        val articlesO = data.data
        if (mAdapter == null) {
            mAdapter = MainAdapter(
                this, articlesO, imageLoader, displayImageOptions, isTablet, catType,
                { article ->
                    val details = Intent(this, DetailsPage::class.java)
                    // Every DetailsPage launch appends the same mobile query suffix to the url.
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
            mAdapter?.addArticles(articlesO)
            addAndLoadListAds()
        }

        // The alert request is made only once the adapter has rows.
        if ((mAdapter?.count ?: 0) > 0) {
            makeAlertRequest()
        }

        val storedArticles = mAdapter?.getArticles()
        if (!storedArticles.isNullOrEmpty()) {
            val filteredArticles = mutableListOf<ArticleData>()
            filteredArticles.addAll(articlesO)
            mAdapter?.let { adapter ->
                for (each in adapter.getArticles()) {
                    // When filteredArticles runs empty, first() throws NoSuchElementException; the
                    // catch absorbs it and the loop moves to the next stored article.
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

        if (useDB && isFromStored) {
            if ((mAdapter?.count ?: 0) > 0) {
                // The delete hint shows by default and stops only once the preference holds false.
                if (GlobalConstants.sharedPreferences.getBoolean(
                        REMOVE_DELETE_INFO_KEY,
                        true
                    )
                ) {
                    // The old header is removed before the new one is set, so only one header is
                    // ever attached.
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
                                // Positions arrive in reverse order, so removing from the end
                                // first keeps the lower positions pointing at the same rows.
                                reverseSortedPositions?.forEach { data ->
                                    var position = data
                                    // With a header at position 0 each row sits one lower in the
                                    // adapter: a swipe on position 3 removes the article at index
                                    // 2.
                                    if (hasHeader && position > 0) {
                                        position -= 1
                                    }
                                    val articleTmp = mAdapter?.getArticleAt(position)
                                    if (null != articleTmp) {
                                        // The removal is also written to the Favorites table,
                                        // keyed on article_id, so the article stays gone after a
                                        // reload.
                                        dbHandler.deleteToTable(
                                            "Favorites",
                                            "article_id=" + articleTmp.id
                                        )
                                        mAdapter?.removeArticle(articleTmp)
                                    }
                                }
                                // Once the last stored article is removed, the header switches to
                                // the add-article hint, is not selectable and uses the
                                // download_info_on icon.
                                if (null != mAdapter && mAdapter!!.isEmpty) {
                                    val resourceId = getString(R.string.addArticleInfo)
                                    val legacyDownloadInfoDrawable =
                                        resources.getResourceName(R.drawable.download_info_off)
                                    removeListHeader(R.layout.list_item_header)
                                    setListHeader(
                                        R.layout.list_item_header,
                                        ArticleHeaderData(resourceId, legacyDownloadInfoDrawable),
                                        false,
                                        R.drawable.download_info_on
                                    )
                                }
                            }
                        },
                        endlessListenerObject
                    )
                // Swipe-to-dismiss is attached only when stored articles are shown and the adapter
                // has rows.
                myList.setOnTouchListener(touchListener)
            }
        }

        myList.setOnItemClickListener { parent, view, position, _ ->
            if (view !== footer && view !== header) {
                var pos = position
                // Same header offset as above: with a header, a tap on position 3 opens the
                // article at index 2. Taps on the header or footer views are ignored.
                if (hasHeader && pos > 0) {
                    pos -= 1
                }
                val a: ArticleData? = mAdapter?.getArticleAt(pos)
                if (null != a) {
                    val details = Intent(this, DetailsPage::class.java)
                    details.putExtra(
                        "url",
                        a.articleUrl + "?nb_mobile_app=1&device=mobile"
                    )
                    details.putExtra("articleTitle", a.articleTitle)
                    details.putExtra("articleID", a.id)
                    details.putExtra("date", a.date)
                    startActivity(details)
                    overridePendingTransition(
                        gr.melmeria.melmeriaApp.R.anim.push_left_in,
                        gr.melmeria.melmeriaApp.R.anim.fadeout
                    )
                }
            }
        }
        initBubbles(articlesO)

        // ListView holds a single item click listener, so this one handles the taps from here on.
        myList.setOnItemClickListener { parent, view, position, _ ->
            if (view !== footer && view !== header) {
                var pos = position
                if (hasHeader && pos > 0) {
                    pos -= 1
                }
                val a: ArticleData? = mAdapter?.getArticleAt(pos)
                if (null != a) {
                    // Template 20 rows open titleUrl when it is set, otherwise the menu category
                    // whose id matches catId. With neither, the tap does nothing.
                    if (a.template == 20) {
                        if (a.titleUrl != null) {
                            val details = Intent(this, DetailsPage::class.java)
                            details.putExtra(
                                "url",
                                a.titleUrl + "?nb_mobile_app=1&device=mobile"
                            )
                            details.putExtra("articleTitle", a.articleTitle)
                            details.putExtra("articleID", a.id)
                            details.putExtra("date", a.date)
                            startActivity(details)
                            overridePendingTransition(
                                gr.melmeria.melmeriaApp.R.anim.push_left_in,
                                gr.melmeria.melmeriaApp.R.anim.fadeout
                            )
                        } else if (a.catId != null) {
                            // A null category list is treated as empty, and the first matching
                            // category wins.
                            for (m in GlobalConstants.categoriesInMenu ?: emptyList()) {
                                if (a.catId == m.categoriesData.id) {
                                    onActionClick(m)
                                    break
                                }
                            }
                        }
                    } else {
                        val details = Intent(this, DetailsPage::class.java)
                        details.putExtra(
                            "url",
                            a.articleUrl + "?nb_mobile_app=1&device=mobile"
                        )
                        details.putExtra("articleTitle", a.articleTitle)
                        details.putExtra("articleID", a.id)
                        details.putExtra("date", a.date)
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

    /**
     * Expects at least four articles: bubbles one to four take the thumbnails at indexes 0 to 3,
     * and a shorter list throws IndexOutOfBoundsException.
     */
    private fun initBubbles(articles: List<ArticleData>) {
        Glide.with(this).load(articles[0].imageThumb).circleCrop()
            .into(binding.mainView.bubble1.bubbleImage)
        Glide.with(this).load(articles[1].imageThumb).circleCrop()
            .into(binding.mainView.bubble2.bubbleImage)
        Glide.with(this).load(articles[2].imageThumb).circleCrop()
            .into(binding.mainView.bubble3.bubbleImage)
        Glide.with(this).load(articles[3].imageThumb).circleCrop()
            .into(binding.mainView.bubble4.bubbleImage)
        Glide.with(this).load(gr.melmeria.melmeriaApp.R.drawable.roi_live_icon).circleCrop()
            .into(binding.mainView.bubbleRoh.bubbleRohTargetImage)

        if (isTablet) {
            // On tablets every bubble text except the last becomes visible; index 4 keeps its own
            // text, and the others take the title of the article at the same index, so articles
            // must reach index bubbleTexts.size - 2.
            for (i in 0 until bubbleTexts.size - 1) {
                bubbleTexts[i].visibility = View.VISIBLE
                if (i != 4) {
                    bubbleTexts[i].text = articles[i].articleTitle
                }
            }
        }
        bubbleRoh.visibility = View.VISIBLE
        bubbleUnderlineLayout.visibility = View.VISIBLE
        // The selection is reset to the first bubble before rolling is enabled.
        selectedBubbleIndex = 0
        selectBubble(selectedBubbleIndex)
        rollingAllowed = true
    }
}
