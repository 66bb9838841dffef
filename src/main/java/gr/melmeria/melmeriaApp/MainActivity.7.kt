package gr.melmeria.melmeriaApp

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.network.NetworkConnectionMonitor
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import java.io.Serializable

class MainActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    private lateinit var bubbles: List<LinearLayout>
    private lateinit var bubblesUnderline: List<ImageView>
    private var catType: String? = null
    private lateinit var displayImageOptions: DisplayImageOptions
    private lateinit var footer: View
    private var hasHeader = false
    private var header: View? = null
    private lateinit var imageLoader: ImageLoader
    private var mAdapter: MainAdapter? = null
    lateinit var myList: ListView
    private lateinit var nc: NetworkConnectionMonitor
    private lateinit var progressBar: ProgressBar
    private var tag: String? = null
    private var title: String? = null
    private var totalPages = 0
    private var totalRecords = 0
    private var page = 0

    /**
     * Highlights the bubble at the given index and resets all the others.
     *
     * @param bubblahNumbah index of the bubble to highlight
     */
    private fun selectBubble(bubblahNumbah: Int) {
        // Bubbles and underlines share indices, so both lists must have the same length; an index
        // outside the range leaves every bubble unselected.
        for (i in bubbles.indices) {
            if (i == bubblahNumbah) {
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
                // Resource 0 removes the background set when the bubble was selected.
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
        // The -1 offset places the row one pixel above the list's top edge.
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
            if (response.data == null || response.data.isEmpty()) {
                return
            }
            totalPages = response.totalPages
            totalRecords = response.totalArticles
            // Once the last page has loaded, the loading footer is removed so no further rows
            // appear below.
            if (page == totalPages) {
                removeLoadingView(R.layout.list_footer)
            }

            // A first-page response while an adapter exists, as after pull-to-refresh, replaces
            // the adapter instead of appending.
            if (page == 1 && mAdapter != null) {
                val data = response.data
                mAdapter = MainAdapter(
                    this, data, imageLoader, displayImageOptions, false, catType,
                    { article ->
                        val intent = Intent(this@MainActivity, DetailsPage::class.java)
                        // All three detail-page intents add the same query suffix; keep them in
                        // sync.
                        intent.putExtra("url", article.articleUrl + "?nb_mobile_app=1&device=mobile")
                        intent.putExtra("articleTitle", article.title)
                        intent.putExtra("articleID", article.id)
                        // The cast requires the article's date type to implement Serializable.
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
                // The notifications list never gets ads.
                if (!catType.equals(GlobalConstants.CatID.NOTIFICATIONS.value, ignoreCase = true)) {
                    addAndLoadListAds()
                }
                hideSwipeProgress()
            }
            if (mAdapter == null) {
                val data = response.data
                mAdapter = MainAdapter(
                    this, data, imageLoader, displayImageOptions, false, catType,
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
                    // The alert request runs only for a first page that produced rows.
                    makeAlertRequest()
                }
                val adapterArticles = adapter.articles
                // Only pages after the first append, because first-page data already went into the
                // adapter's constructor.
                if (page > 1 && adapterArticles.isNotEmpty()) {
                    // Skip articles that are already in the list
                    val itemsToAppend = response.data.toMutableList()
                    // Drops incoming articles whose id is already listed, so a shifted page never
                    // shows an article twice.
                    itemsToAppend.removeAll { item -> adapterArticles.any { it.id == item.id } }
                    adapter.addArticles(itemsToAppend)
                }
            }

            if (GlobalConstants.LOGENABLE) {
                Log.d("array size", response.data.size.toString())
            }
            myList.onItemClickListener =
                OnItemClickListener { parent, view, position, id ->
                    var mPosition = position
                    if (view === footer || view === header) {
                        return@OnItemClickListener
                    } else {
                        // With a header, list position 0 is the header, so positions shift down by
                        // one; position 3 maps to article 2.
                        if (hasHeader) {
                            if (mPosition > 0) {
                                mPosition -= 1
                            }
                        }
                    }

                    // Positions with no article behind them are ignored.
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
        // The page advances after a null response too, but not after an empty data list, which
        // returns early above.
        page++
    }

    /**
     * Hides the loading state and offers to retry the failed request.
     */
    private fun onFailResponse() {
        hideSwipeProgress()
        progressBar.visibility = View.GONE
        removeLoadingView(R.layout.list_footer)

        // A connected device gets the generic error; otherwise the network error text is shown.
        val errorString =
            if (nc.hasConnection()) R.string.error_message else R.string.network_error
        val btnText = getString(R.string.retry)
        val btnNegativeText = getString(R.string.cancel)
        showDialog(null, getString(errorString), btnNegativeText, btnText, {
            progressBar.visibility = View.GONE
        }, {
            progressBar.visibility = View.VISIBLE
            viewModel.observeLiveData()
            // Retry asks for the current page again, 20 items, because a failure never advances
            // the page.
            customLoadMoreDataFromApi(page, 20)
        }, true)
    }

    /**
     * Sets the title from the tag matching the current one and caches the tags seen before it.
     *
     * @param response the loaded articles
     */
    private fun onResponseTitle(response: ArticlesResponse) {
        // Requires a non-empty data list, since first() throws on an empty one; only the first
        // article's tags are read.
        val tags = response.data.first().tags ?: return

        // Tags before the match are cached in hashTags, but the matching tag and all later ones
        // are not; with a null tag nothing matches, so every tag is cached.
        loop@ for (i in tags.indices) {
            if (tag != null && tags[i].id.equals(tag, ignoreCase = true)) {
                title = tags[i].name
                break@loop
            }
            GlobalConstants.hashTags[tags[i].id] = tags[i]
        }
    }
}
