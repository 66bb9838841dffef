/*
 * Provides the settings screen: an analytics switch saved to shared preferences, a version label,
 * links to the notifications list and the store page, and a side drawer with a search field and a
 * draggable category menu. The drawer menu is rebuilt from GlobalConstants.categoriesInMenu on
 * every resume, and each row's tag holds its position in that list. When two rows are dragged past
 * each other, the swap listener exchanges the two entries in the shared list and retags the views.
 * A background task then rewrites the Categories table in the new order. Push payloads that arrive
 * through onNewIntent are shown in a dialog that can open the linked page.
 */
package gr.melmeria.melmeriaApp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.switchmaterial.SwitchMaterial

import gr.melmeria.melmeriaApp.databinding.SettingsBinding
import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.listeners.ActionBarListener
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import gr.melmeria.melmeriaApp.utilities.GlobalConstants.CatID

import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class SettingsScreen : BaseActivity(), android.view.View.OnClickListener {
    private lateinit var binding: SettingsBinding
    private lateinit var backArrow: ImageView
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var sideMenuIcon: ImageView
    lateinit var searchButton: ImageView
    lateinit var searchClear: ImageView
    /**
     * Holds the drawer rows; on each resume it is emptied before buildModel adds rows and
     * separators again, so rows are never duplicated.
     */
    private var container: DragLinearLayout? = null
    private var prefs: SharedPreferences? = null
    private lateinit var settings: TextView
    private lateinit var terms: TextView
    private lateinit var contact: TextView
    private lateinit var favourites: TextView
    private lateinit var recent: TextView
    var version: TextView? = null
    lateinit var search: EditText
    private lateinit var dbHandler: DataBaseHandler
    /**
     * Assigned inside the posted block in onResume just before buildModel, so it is always set
     * when the separator helpers run; while it is null those helpers add nothing.
     */
    private var vi: LayoutInflater? = null
    /**
     * Set to the full list size after each build, counting skipped null or unnamed entries as
     * well.
     */
    private var noteCount = 0
    private var receivePush: LinearLayout? = null
    private var rateApp: LinearLayout? = null
    private lateinit var mDrawerToggle: ActionBarDrawerToggle
    private lateinit var scrollSlideMenu: ScrollView
    private var storeAnalytics: SwitchMaterial? = null
    /**
     * Read from a resource boolean in onCreate and used to pick the tablet or phone variants of
     * the drawer icons.
     */
    var isTablet = false
    var title: String? = null

    /**
     * All views are bound before any listener is attached, and initDrawerLayout must run before
     * setDrawerListener because mDrawerToggle is lateinit and would throw if read earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        val extras = intent.extras
        if (extras != null)
            title = extras.getString("title")
        isTablet = resources.getBoolean(R.bool.isTablet)
        backArrow = binding.toolBar.back
        sideMenuIcon = binding.toolBar.imageView2
        mDrawerLayout = binding.settingsView.drawerLayout
        scrollSlideMenu = binding.settingsView.scrollContainer
        container = binding.settingsView.leftDrawerContainer
        search = binding.settingsView.search
        searchButton = binding.settingsView.searchButton
        searchClear = binding.settingsView.searchClear
        settings = binding.settingsView.settings
        terms = binding.settingsView.terms
        contact = binding.settingsView.contact
        favourites = binding.settingsView.favourites
        recent = binding.settingsView.recent
        version = binding.settingsView.version

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        backArrow.visibility = View.VISIBLE
        storeAnalytics = binding.settingsView.switchMaterial
        // The switch defaults to on when the key has never been written; the result is null only
        // if prefs itself is null, and then the switch keeps its layout state.
        val bStoreAnalytics = prefs?.getBoolean("storeAnalytics", true)
        if (bStoreAnalytics != null)
            storeAnalytics?.isChecked = bStoreAnalytics

        // Tapping the logo opens the main screen and closes the drawer if it is open.
        binding.toolBar.logoTitle.setOnClickListener {
            startActivity(Intent(this@SettingsScreen, MainActivity::class.java))
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }
        }
        receivePush = binding.settingsView.notificationsView
        rateApp = binding.settingsView.rateView
        // The shared editor must exist before the switch listener below writes through
        // GlobalConstants.editor.
        if (GlobalConstants.sharedPreferences == null)
            GlobalConstants.initSharedPreferences(this)
        // Setting isChecked to the value it already has does not fire the listener again, so these
        // writes cannot loop; commit() saves synchronously, so the value is on disk before the
        // listener returns.
        storeAnalytics?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                storeAnalytics?.isChecked = true
                GlobalConstants.editor.putBoolean("storeAnalytics", true)
                GlobalConstants.editor.commit()
            } else {
                storeAnalytics?.isChecked = false
                GlobalConstants.editor.putBoolean("storeAnalytics", false)
                GlobalConstants.editor.commit()
            }
        }
        initDrawerLayout()
        val actionBarListener = ActionBarListener(this@SettingsScreen, mDrawerLayout, scrollSlideMenu)
        mDrawerLayout.setDrawerListener(mDrawerToggle)
        sideMenuIcon.setOnClickListener(actionBarListener)
        backArrow.setOnClickListener(this)
        contact.setOnClickListener(actionBarListener)
        settings.setOnClickListener(this)
        terms.setOnClickListener(actionBarListener)
        searchClear.setOnClickListener(this)
        favourites.setOnClickListener(actionBarListener)
        recent.setOnClickListener(actionBarListener)
        // Opens the main screen on the notifications category, passing both its id (as a string)
        // and its type value.
        receivePush?.setOnClickListener {
            val intent = Intent(this@SettingsScreen, MainActivity::class.java)
            intent.putExtra("title", "ΕΙΔΟΠΟΙΗΣΕΙΣ")
            intent.putExtra("category", CatID.NOTIFICATIONS.catID.toString())
            intent.putExtra("catType", CatID.NOTIFICATIONS.value)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }
        }
        // Tries the store app's market scheme first; if no app handles it,
        // ActivityNotFoundException is caught and the same package page opens as a web link
        // instead. NEW_TASK is needed because the intent starts from the application context, not
        // from this activity.
        rateApp?.setOnClickListener {
            val packageName = applicationContext.packageName
            try {
                var intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            } catch (anfe: android.content.ActivityNotFoundException) {
                var intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            }
        }
        // The returned version name is ignored here; only the label update matters.
        setVersion()
        dbHandler = DataBaseHandler.getInstance(this)
        // Only the keyboard's search action starts a search and is consumed; any other action
        // returns false so default handling continues.
        search.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true
            } else {
                false
            }
        })
        // Makes the field focusable on first touch, then returns false so the normal touch
        // handling still places the cursor and opens the keyboard.
        search.setOnTouchListener(View.OnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            false
        })
        search.addTextChangedListener(object : TextWatcher {
            // The clear button shows only while the field holds text; INVISIBLE keeps its space in
            // the layout, so the field does not shift.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val hasString = s.isNotEmpty()
                if (hasString) {
                    searchClear.visibility = View.VISIBLE
                } else {
                    searchClear.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * finish() and the transition are set before super, so the right-in exit animation applies to
     * this screen closing.
     */
    public override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.fadeout)
        super.onBackPressed()
    }

    /**
     * Builds the drawer toggle: opening swaps the side icon to the close icon, and closing
     * restores the burger icon, shows the search button again, hides the clear button and empties
     * the search text, so each opening starts with an empty search.
     */
    private fun initDrawerLayout() {
        mDrawerToggle = object : ActionBarDrawerToggle(this@SettingsScreen, mDrawerLayout
                , R.string.app_name, R.string.app_name) {
            public override fun onDrawerOpened(drawerView: View) {
                invalidateOptionsMenu()
                if (isTablet) {
                    sideMenuIcon.setImageResource(R.drawable.close_menu_icon_tablet)
                } else {
                    sideMenuIcon.setImageResource(R.drawable.close_menu_icon)
                }
            }

            public override fun onDrawerClosed(view: View) {
                invalidateOptionsMenu()
                if (isTablet) {
                    sideMenuIcon.setImageResource(R.drawable.burger_menu_icon_tablet)
                } else {
                    sideMenuIcon.setImageResource(R.drawable.burger_menu_icon)
                }
                searchButton.visibility = View.VISIBLE
                searchClear.visibility = View.INVISIBLE
                search.setText("")
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                // Raising the drawer view on every slide step keeps it drawn above the content
                // while it moves.
                mDrawerLayout.bringChildToFront(drawerView)
                mDrawerLayout.requestLayout()
            }
        }
    }

    /**
     * Writes the label as the word "Έκδοση" followed by the name and the code in parentheses; for
     * example, name 2.1 and code 35 give "Έκδοση 2.1(35)". Returns the version name, or null if
     * the package lookup fails, and logs that failure only when logging is enabled.
     */
    private fun setVersion(): String? {
        val pManager = packageManager
        var pInfo: PackageInfo? = null
        try {
            pInfo = pManager.getPackageInfo(applicationContext.packageName, 0)
            val versionName = pInfo.versionName
            val versionCode = pInfo.versionCode
            version?.text = "Έκδοση " + versionName + "(" + versionCode + ")"
            return versionName
        } catch (e: PackageManager.NameNotFoundException) {
            if (GlobalConstants.LOGENABLE)
                e.printStackTrace()
        }

        return null
    }

    /**
     * Views are matched by identity; the settings row only closes the drawer, because this screen
     * is already open.
     */
    override fun onClick(v: View) {
        if (v === backArrow) {
            onBackPressed()
        } else if (v === searchClear) {
            search.setText("")
        } else if (v === settings) {
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A drawer left open from an earlier visit is closed on return.
        if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
            mDrawerLayout.closeDrawers()
        }
        // The rebuild is posted to the main looper, so it runs after onResume returns rather than
        // during it; the menu list is read fresh at that point.
        val handler = Handler()
        handler.post {
            container?.removeAllViews()
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            buildModel()
        }
        GlobalConstants.setSessionStatus(3, true, this)
        GlobalConstants.setSessionStatus(1, false, this)
        GlobalConstants.setSessionStatus(2, false, this)
    }

    /**
     * Rows are built in list order, and null or unnamed entries are skipped. Notifications, home,
     * ROH, trending and famous entries get an icon, white text and a dark background (grey for
     * notifications), each preceded by a top-items separator. Other rows get a plain separator
     * before them once the count of added rows i is between 6 and the list size, so the first six
     * added rows have none.
     */
    private fun buildModel() {
        val menuArray = GlobalConstants.categoriesInMenu
        if (menuArray != null && menuArray.size > 0) {
            var i = 0
            for ((index, item) in menuArray.withIndex()) {
                if (item == null || item.categoriesData.name.isNullOrEmpty()) {
                    continue
                }
                val mainView = View.inflate(this, R.layout.drawer_list_item, null)
                val txt = mainView.findViewById<TextView>(R.id.catText)
                val arrowContainer = mainView.findViewById<FrameLayout>(R.id.arrowContainer)
                txt.text = item.categoriesData.name
                val arrow = mainView.findViewById<ImageView>(R.id.arrow)

                // Ids are compared as strings, ignoring case, on both sides; an entry qualifies
                // for the styled branch by id, or by having type "home".
                if (item.categoriesData.id != null &&
                        (item.categoriesData.id.toString().equals(CatID.ROH.catID.toString(), ignoreCase = true) || item.categoriesData.id.toString().equals(CatID.FAMOUS.catID.toString(), ignoreCase = true)
                        || item.categoriesData.id.toString().equals(CatID.TRENDING.catID.toString(), ignoreCase = true)
                        || item.categoriesData.id.toString().equals(CatID.NOTIFICATIONS.catID.toString(), ignoreCase = true)
                        || item.type.equals("home", ignoreCase = true))) {
                    if (item.categoriesData.id.toString().equals(CatID.NOTIFICATIONS.catID.toString(), ignoreCase = true)) {
                        arrow.visibility = View.VISIBLE
                        txt.setTextColor(this@SettingsScreen.resources.getColor(R.color.white_color))

                        arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.notifications_icon, null))
                        mainView.setBackgroundColor(Color.parseColor("#8A8A8A"))
                    } else if (item.type.equals("home", ignoreCase = true)) {
                        arrow.visibility = View.VISIBLE
                        txt.setTextColor(this@SettingsScreen.resources.getColor(R.color.white_color))

                        arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.home_icon, null))
                        mainView.setBackgroundColor(Color.parseColor("#222222"))
                    } else if (item.categoriesData.id.toString().equals(CatID.ROH.catID.toString(), ignoreCase = true)) {
                        arrow.visibility = View.VISIBLE
                        txt.setTextColor(this@SettingsScreen.resources.getColor(R.color.white_color))

                        arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.roh_icon, null))
                        mainView.setBackgroundColor(Color.parseColor("#222222"))
                    } else if (item.categoriesData.id.toString().equals(CatID.TRENDING.catID.toString(), ignoreCase = true)) {
                        arrow.visibility = View.VISIBLE
                        txt.setTextColor(this@SettingsScreen.resources.getColor(R.color.white_color))

                        arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.trending_icon, null))
                        mainView.setBackgroundColor(Color.parseColor("#222222"))
                    } else if (item.categoriesData.id.toString().equals(CatID.FAMOUS.catID.toString(), ignoreCase = true)) {
                        arrow.visibility = View.VISIBLE
                        txt.setTextColor(this@SettingsScreen.resources.getColor(R.color.white_color))

                        arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.famous_icon, null))
                        mainView.setBackgroundColor(Color.parseColor("#222222"))
                    } else {
                        mainView.setBackgroundColor(Color.parseColor("#F7F7F7"))
                        arrow.visibility = View.INVISIBLE
                    }
                    addTopItemsSeparator()
                } else if (i in 6..menuArray.size) {
                    addSeparator()
                }
                // The tag is the item's position in menuArray, which onSwap uses as a list index;
                // the running count i only grows for rows actually added.
                setNoteIndex(mainView, index, null)
                // The row is added to the drag container together with its arrowContainer view,
                // after any separator for it has been added.
                container?.addDragView(mainView, arrowContainer)
                // Clicks are set on the text view, and each click passes the item captured for
                // this row.
                txt.setOnClickListener { onActionClick(item) }
                i++
            }
            // The scroll view is handed to the container, and the swap listener is attached once
            // per build after all rows exist.
            container?.setContainerScrollView(scrollSlideMenu)
            container?.setOnViewSwapListener(object : DragLinearLayout.OnViewSwapListener {
                // Both views' tags name list positions. Example: first view tagged 2 holding A and
                // second tagged 3 holding B give list[3]=A and list[2]=B, with the first view
                // retagged 3 and the second retagged 2, so each tag keeps pointing at its item's
                // new position.
                override fun onSwap(firstView: View?, firstPosition: Int, secondView: View?, secondPosition: Int) {
                    val indexSwap1 = firstView?.let { getNoteIndex(it) }
                    val indexSwap2 = secondView?.let { getNoteIndex(it) }

                    if (indexSwap1 != null) {
                        indexSwap2?.let { indexSwapVal2 ->
                            synchronized(this) {
                                // Both entries are read before either is written, so the second
                                // read still sees the original item.
                                val temp = menuArray[indexSwap1]
                                val temp2 = menuArray[indexSwapVal2]
                                setNoteIndex(firstView!!, indexSwapVal2, temp)
                                setNoteIndex(secondView!!, indexSwap1, temp2)
                            }
                            // Persist the new menu order shortly after the swap
                            Handler().postDelayed({
                                StoreCategoriesTask().execute(*arrayOf())
                            }, 100)
                        }
                    }
                }
            })
            // Runs only when the list is non-null and non-empty; otherwise the drawer stays empty
            // and the count is unchanged.
            noteCount = menuArray.size
        }
    }

    /**
     * Adds the separator layout unchanged; separators carry no tag.
     */
    private fun addSeparator() {

        val view = vi?.inflate(R.layout.home_separator, null)
        view?.let { container?.addView(it) }
    }

    /**
     * Uses the same separator layout, but on API 23 and later its inner line is GONE, so only the
     * rest of the layout takes space between top items.
     */
    private fun addTopItemsSeparator() {

        val view = vi?.inflate(R.layout.home_separator, null)
        if (view != null) {
            val layout = view.findViewById<FrameLayout>(R.id.line_separator)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout.visibility = View.GONE
            }
            container?.addView(view)
        }
    }

    /**
     * The drawer closes first. Entries with a url open the details page, with the url passed
     * through withMarker and the name used for all three title extras. Other entries open the main
     * screen.
     */
    private fun onActionClick(item: CategoryMenu) {
        mDrawerLayout.closeDrawer(scrollSlideMenu)

        if (!item.url.isNullOrEmpty()) {
            val intent = Intent(this@SettingsScreen, DetailsPage::class.java)
            intent.putExtra("url", GlobalConstants.withMarker(item.url!!))
            intent.putExtra("title", item.categoriesData.name)
            intent.putExtra("analyticTitle", item.categoriesData.name)
            intent.putExtra("articleTitle", item.categoriesData.name)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        } else {
            val intent = Intent(this@SettingsScreen, MainActivity::class.java)
            // The home type clears the task stack and starts the main screen afresh with its id
            // and type; other categories pass the lowercase name as the title along with the id.
            if (item.type != null && item.type.equals(CatID.HOME.value, ignoreCase = true)) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("category", item.categoriesData.id.toString())
                intent.putExtra("catType", item.type)
            } else {
                intent.putExtra("title", item.categoriesData.nameLowerCase)
                intent.putExtra("category", item.categoriesData.id.toString())
            }
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        }
    }

    /**
     * The typed text is URI-encoded before being appended, so "a b" becomes "a%20b"; the title
     * extras are the same fixed search label each time.
     */
    private fun performSearch() {
        val intent = Intent(this@SettingsScreen, DetailsPage::class.java)
        intent.putExtra("url", "https://www.newsportal.example/search?q=" + Uri.encode(search.text.toString()) + "&nb_mobile_app=1&device=mobile")
        intent.putExtra("title", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("analyticTitle", "ΑΝΑΖΗΤΗΣΗ")
        intent.putExtra("articleTitle", "ΑΝΑΖΗΤΗΣΗ")
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
    }

    /**
     * Only extras carrying a "com.parse.Data" string are handled; other new intents change
     * nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            val notificationData = extras.getString("com.parse.Data")
            if (notificationData != null) {
                handleParsePushNotification(notificationData)
            }
        }
    }

    /**
     * The payload needs both "url" and "alert"; if either is missing, or the JSON is malformed,
     * getString or the parser throws JSONException, which is caught, and no dialog appears.
     */
    private fun handleParsePushNotification(notificationData: String) {
        try {
            val jsonObject = JSONObject(notificationData)
            val url = jsonObject.getString("url")
            val message = jsonObject.getString("alert")
            val ok = getString(R.string.view_article)
            val cancel = getString(R.string.cancel)
            // The first callback does nothing. The second sends a read event with the alert text
            // and then opens the url.
            showDialog(null, message, cancel, ok, {
                //leave it EMPTY
            }, {
                GlobalConstants.analyticsSendEvent(this@SettingsScreen, "ui_action"
                        , "push_notification_read", message)
                if (url != null) {
                    // Store links open through ACTION_VIEW in another app; every other url loads
                    // in the details page with the alert text as the article title.
                    if (url.contains("play.google.com")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)

                    } else {
                        val articleIntent = Intent(this@SettingsScreen, DetailsPage::class.java)
                        articleIntent.putExtra("url", GlobalConstants.withMarker(url))
                        articleIntent.putExtra("analyticTitle", "push")
                        articleIntent.putExtra("articleTitle", message)
                        startActivity(articleIntent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                    }
                }
            })
        } catch (e: JSONException) {
        }

    }

    /**
     * Sets the view's tag to index. When a category is given, it also writes that category into
     * the shared list at index, so index must be within the list's bounds. During buildModel null
     * is passed and the list is left as it is.
     */
    private fun setNoteIndex(note: View, index: Int, cat: CategoryMenu?) {
        note.tag = index
        if (cat != null) {
            val tempCatMenu = GlobalConstants.categoriesInMenu
            if (tempCatMenu != null)
                tempCatMenu.set(index, cat)
        }
    }

    /**
     * Returns -1 for an untagged view; any tag that is not an Int makes the cast throw.
     */
    private fun getNoteIndex(note: View): Int {
        val tag = note.tag ?: return -1
        return tag as Int
    }

    /**
     * Runs on a background thread, empties the Categories table, then inserts every non-null entry
     * of the shared list in its current order, which is how a reordered menu is saved. An empty or
     * null list leaves the table empty.
     */
    inner class StoreCategoriesTask : AsyncTask<URL, Int, Long>() {
        override fun doInBackground(vararg urls: URL): Long? {
            dbHandler.deleteToTable("Categories", null)
            val tempCatMenu = GlobalConstants.categoriesInMenu
            if (tempCatMenu != null) {
                val menuCount = tempCatMenu.size
                for (i in 0 until menuCount) {
                    if (tempCatMenu[i] == null) continue
                    // This id is used unless the name matches one of the fixed names checked
                    // below, compared ignoring case. For example, an entry named "ΡΟΗ ΕΙΔΗΣΕΩΝ" is
                    // stored with the ROH id whatever its own id is.
                    var catId = tempCatMenu[i].categoriesData.id.toString()
                    val menuName = tempCatMenu[i].categoriesData.name
                    // Well-known menu names are stored with their fixed category ids
                    if (menuName.equals("ΚΕΝΤΡΙΚΗ", ignoreCase = true)) {
                        catId = CatID.HOME.catID.toString()
                    } else if (menuName.equals("ΕΙΔΟΠΟΙΗΣΕΙΣ", ignoreCase = true)) {
                        catId = CatID.NOTIFICATIONS.catID.toString()
                    } else if (menuName.equals("ΠΡΟΣΦΑΤΑ", ignoreCase = true)) {
                        catId = CatID.RECENT.catID.toString()
                    } else if (menuName.equals("ΔΗΜΟΦΙΛΗ", ignoreCase = true)) {
                        catId = CatID.FAMOUS.catID.toString()
                    } else if (menuName.equals("ΖΩΔΙΑ", ignoreCase = true)) {
                        catId = CatID.ZODIACS.catID.toString()
                    } else if (menuName.equals("ΕΦΗΜΕΡΙΔΕΣ", ignoreCase = true)) {
                        catId = CatID.NEWSPAPERS.catID.toString()
                    } else if (menuName.equals("ΠΡΟΤΕΙΝΟΜΕΝΑ", ignoreCase = true)) {
                        catId = CatID.RECOMMENDED.catID.toString()
                    } else if (menuName.equals("ΡΟΗ ΕΙΔΗΣΕΩΝ", ignoreCase = true)) {
                        catId = CatID.ROH.catID.toString()
                    } else if (menuName.equals("TRENDING", ignoreCase = true)) {
                        catId = CatID.TRENDING.catID.toString()
                    }
                    dbHandler.insertCateg(catId, menuName)
                }
            }
            return null
        }

        /**
         * The result is always null and nothing runs on the main thread after saving.
         */
        override fun onPostExecute(result: Long?) {}
    }
}
