package gr.melmeria.melmeriaApp.listeners

import android.widget.AbsListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

abstract class EndlessScrollListener(private val swipeLayout: SwipeRefreshLayout) : AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 5
    // The current offset index of data you have loaded
    private var currentPage = 0
    // The total number of items in the dataset after the last load
    private var previousTotalItemCount = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true
    // Sets the starting page index
    private val startingPageIndex = 0
    /**
     * True while a finger drags the list. isPaused returns this value itself.
     */
    var mPaused = false

    private fun setEnabled(b: Boolean) {
        this.mPaused = !b
    }

    fun isPaused(): Boolean {
        return mPaused
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Pauses only in SCROLL_STATE_TOUCH_SCROLL. Fling and idle clear the flag.
        this.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)

    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int,
            totalItemCount: Int) {
        // An empty list counts as scrolled to the top.
        val topRowVerticalPosition = if (view == null || view.childCount == 0)
            0
        else
            view.getChildAt(0).top
        // Pull-to-refresh is allowed only when the first row is fully at the top.
        swipeLayout.isEnabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // Only the page and count are reset. The loading flag keeps its value.
            currentPage = startingPageIndex
            previousTotalItemCount = totalItemCount
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotalItemCount) {
            // loading starts true, so the first count increase marks page 1 as loaded, taking
            // currentPage from 0 to 1.
            loading = false
            previousTotalItemCount = totalItemCount
            currentPage++
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading
                && (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold || swipeLayout.isRefreshing)) {
            // While refreshing, the next page is requested once, as when the threshold is
            // reached. Example: total 20, visible 8, first 7 gives 12 <= 12, so the next page
            // is requested.
            onLoadMore(currentPage + 1, totalItemCount)
            loading = true
        }
    }

    // Defines the process for actually loading more data based on page
    // @param page
    // @param totalItemsCount
    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

}
