package gr.melmeria.melmeriaApp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import gr.melmeria.melmeriaApp.adapters.MainAdapter
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.models.ArticleHeaderData
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import java.io.IOException

// Home screen: search box, side drawer, list header and footer, swipe-to-refresh
// handling, ad lifecycle and back navigation.
class MainActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mAdViewHome: AdManagerAdView
    private var mAdapter: MainAdapter? = null

    internal lateinit var myList: ListView
    internal lateinit var search: EditText
    internal lateinit var searchClear: ImageView
    internal lateinit var mDrawerLayout: DrawerLayout
    private lateinit var container: DragLinearLayout
    private lateinit var scrollSlideMenu: ScrollView
    private lateinit var footer: View
    private var header: View? = null
    private lateinit var dbHandler: DataBaseHandler
    private lateinit var swipeLayout: SwipeRefreshLayout
    private var hasHeader: Boolean = false
    private var homePage : Boolean = false

    private fun addSeparator() {
        val viewInflater= LayoutInflater.from(this)
        val newsCardView = viewInflater.inflate(R.layout.home_separator, container, false)
        container.addView(newsCardView)
    }

    private fun addTopItemsSeparator() {
        val viewInflater= LayoutInflater.from(this)
        val newsCardView = viewInflater.inflate(R.layout.home_separator, container, false)
        val line = newsCardView.findViewById<FrameLayout>(R.id.line_separator)
        // From API 23 the line is hidden but the separator keeps its spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            line.visibility = View.GONE
        }
        container.addView(newsCardView)
    }

    private fun onActionClick(item: CategoryMenu) {

        mDrawerLayout.closeDrawer(scrollSlideMenu)
        // Navigation runs 100 ms after the drawer is told to close, so the close starts before the
        // next screen appears.
        Handler().postDelayed({
            val url = item.url
            val type = item.type
            if (url != null && url.isNotEmpty()) {
                val intent = Intent(this@MainActivity, DetailsPage::class.java)
                // No separator is added, so item.url must already end in "?" or "&"; for example
                // ".../news?" becomes ".../news?nb_mobile_app=1&device=mobile".
                intent.putExtra("url", item.url + "nb_mobile_app=1&device=mobile")
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("analyticTitle", item.categoriesData.nameLowerCase)
                intent.putExtra("articleTitle", item.categoriesData.nameLowerCase)
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

            } else if (type != null && type.equals(GlobalConstants.CatID.HOME.value, ignoreCase = true)) {

                // On the home screen already, picking home does nothing.
                if(!homePage){
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    // CLEAR_TASK with NEW_TASK replaces the whole task with a fresh home screen,
                    // so back does not return to earlier category screens.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("category", item.categoriesData.id.toString())
                    intent.putExtra("catType", item.type)
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

                }

            } else if (type != null && type.equals(GlobalConstants.CatID.ROH.value, ignoreCase = true)) {
                // This branch passes no catType and no task flags, so the new screen stacks on top
                // of this one.
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("category", item.categoriesData.id.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            } else {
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
        // Ads are paused before super.onPause(), mirroring onResume, which resumes them after
        // super.onResume().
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

        if (getViewModel().checkRefreshTimer(GlobalConstants.date.time, homePage)) {
            // An expired refresh timer rebuilds the activity, and none of the setup below runs on
            // that resume.
            recreate()

        } else {

            // rebuild the side menu
            Handler().post {
                // Posted so the menu is cleared and rebuilt after onResume returns, not while it
                // runs.
                container.removeAllViews()
                initializeMenuCat()
            }

            search.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return@OnEditorActionListener true
                }
                false
            })

            // Returning false keeps normal touch handling, so the cursor and keyboard still
            // appear.
            search.setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }

            search.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    if (s.isNotEmpty()) {
                        searchClear.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE keeps the clear icon's space, so the search box does not
                        // change width as text comes and goes.
                        searchClear.visibility = View.INVISIBLE
                    }

                }

                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
            })

            // Set true on every resume, and reset to false only in onDestroy.
            GlobalConstants.processIsRunning = true
            GlobalConstants.setSessionStatus(1, true, this@MainActivity)
            GlobalConstants.setSessionStatus(3, false, this@MainActivity)

            mAdViewHome.resume()

            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }

            if (GlobalConstants.sharedPreferences == null) {
                GlobalConstants.initSharedPreferences(this@MainActivity)
            }

            setListAnalyticForTitle()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdViewHome.destroy()
        mAdapter?.let {
            for (ad in it.ads) {
                ad.destroy()
            }
        }
        GlobalConstants.processIsRunning = false
        GlobalConstants.setSessionStatus(1, false, this@MainActivity)
    }

    private fun setLoadingView(mProgressLoading: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The footer is inflated without a parent, and the list sizes it when it is added.
        footer = inflater.inflate(mProgressLoading, null)
        myList.addFooterView(footer)
    }

    fun removeLoadingView(mProgressLoading: Int) {
        // footer is lateinit, so calling this before setLoadingView throws
        // UninitializedPropertyAccessException.
        myList.removeFooterView(footer)
    }

    private fun setListHeader(mNotifView: Int, item: ArticleHeaderData, column2: Boolean, color: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        header = inflater.inflate(mNotifView, null)
        val title = header!!.findViewById<TextView>(R.id.textTitle)
        val image = header!!.findViewById<ImageView>(R.id.imageView)

        title.text = item.title
        image.setImageResource(color)
        myList.addHeaderView(header, item, column2)
        hasHeader = true
    }

    private fun removeListHeader(mNotifView: Int) {
        // With no header yet, a new unattached view is inflated so removeHeaderView gets a
        // non-null argument. Nothing is removed, but hasHeader is still reset.
        if (header == null) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            header = inflater.inflate(mNotifView, null)
        }
        myList.removeHeaderView(header)
        hasHeader = false
    }

    override fun onRefresh() {

        // Nothing refreshes while mAdapter is null.
        mAdapter?.let {

            // A filled list with no header is cleared. An empty list, or one with a header, loads
            // page 1 with 20 items.
            if (it.count != 0 && !hasHeader) {

                getViewModel().observeLiveData()

                it.clear()

            } else {

                getViewModel().observeLiveData()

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
        // The listener is set but swipe starts disabled, so pull-to-refresh works only after
        // swipeLayout is enabled again.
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
        super.onBackPressed()

        try {
            // An IOException from the backup is only logged, so finish() and the exit animation
            // still run.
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
        imm.hideSoftInputFromWindow(search.windowToken, 0)

        val intent = Intent(this@MainActivity, DetailsPage::class.java)
        // Uri.encode escapes the query, so spaces and Greek letters are sent safely. For example,
        // "α β" becomes "%CE%B1%20%CE%B2".
        intent.putExtra("url", "https://www.melmeria.gr/search?q=" + Uri.encode(search.text.toString()) + "&nb_mobile_app=1&device=mobile")
        intent.putExtra("title", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("analyticTitle", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("articleTitle", "ΑΝΑΖΗΤΗΣΗ")
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }
}
