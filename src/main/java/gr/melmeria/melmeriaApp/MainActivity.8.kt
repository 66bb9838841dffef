package gr.melmeria.melmeriaApp

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.CategoryMenu
import gr.melmeria.melmeriaApp.ui.BaseActivity
import gr.melmeria.melmeriaApp.utilities.GlobalConstants
import java.io.Serializable
import java.util.ArrayList

class MainActivity : BaseActivity(),
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private lateinit var alertsList: ArrayList<ArticleData>
    private lateinit var scrollSlideMenu: android.widget.ScrollView

    private lateinit var backArrow: ImageView
    private lateinit var settings: TextView
    private lateinit var contact: TextView
    private lateinit var terms: TextView
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var searchClear: ImageView
    lateinit var search: EditText
    private lateinit var container: gr.melmeria.melmeriaApp.utilities.DragLinearLayout

    private lateinit var alertText: TextView
    private lateinit var alertLeftArrow: ImageView
    private lateinit var alertRightArrow: ImageView
    private var alertIndex = 0
    private var alertSize = 0

    override fun onClick(v: View?) {

        if (v == backArrow) {
            this.onBackPressed()

        } else if (v == contact) {
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", "https://www.portal.example/contact?nb_mobile_app=1&device=mobile")
            intent.putExtra("title", "ΕΠΙΚΟΙΝΩΝΙΑ")
            intent.putExtra("analyticTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
            intent.putExtra("articleTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == settings) {
            val intent = Intent(this, SettingsScreen::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == terms) {
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", "https://www.portal.example/oroi-xrhshs?nb_mobile_app=1&device=mobile")
            intent.putExtra("title", "ΟΡΟΙ ΧΡΗΣΗΣ")
            intent.putExtra("analyticTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
            intent.putExtra("articleTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) mDrawerLayout.closeDrawers()

        } else if (v == searchClear) {
            search.setText("")
        } else if (v == alertText) {
            // alertIndex is only changed by the arrows, which keep it between 0 and alertSize - 1.
            val data: ArticleData = alertsList[alertIndex]
            val intent = Intent(this, DetailsPage::class.java)
            intent.putExtra("url", data.articleUrl + "?nb_mobile_app=1&device=mobile")
            intent.putExtra("articleTitle", data.articleTitle)
            intent.putExtra("articleID", data.id)
            // The cast throws if the date value is not Serializable.
            intent.putExtra("date", data.date as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        } else if (v == alertRightArrow && alertRightArrow.alpha != 0.5f) {
            alertIndex += 1
            alertLeftArrow.alpha = 1f
            // With alertSize 3, moving to index 2 dims the right arrow; going left from there
            // restores it to 1.
            if (alertIndex == alertSize - 1) alertRightArrow.alpha = 0.5f
            alertText.text = alertsList[alertIndex].articleTitle

        } else if (v == alertLeftArrow && alertLeftArrow.alpha != 0.5f) {
            alertIndex--
            alertRightArrow.alpha = 1f
            if (alertIndex == 0) alertLeftArrow.alpha = 0.5f
            alertText.text = alertsList[alertIndex].articleTitle
        }
    }

    /**
     * Build the model and creates the slide menu
     */
    private fun buildModel() {
        val numInMenu = GlobalConstants.categoriesInMenu
        if (numInMenu != null) {
            if (numInMenu.size > 0) {
                // Counts only the items actually added to the menu
                var noteIndex = 0
                for (i in numInMenu.indices) {
                    if (numInMenu[i] != null) {
                        val catName = numInMenu[i]!!.categoriesData.name
                        // Items with a null or blank name get no view and do not advance
                        // noteIndex.
                        if (catName == null || (catName.isBlank() || catName.length <= 0)) continue

                        val drawerListItemForNote = View.inflate(this, R.layout.drawer_list_item, null)
                        val catText = drawerListItemForNote.findViewById<TextView>(R.id.catText)
                        val arrowContainer = drawerListItemForNote.findViewById<FrameLayout>(R.id.arrowContainer)
                        catText.text = numInMenu[i]!!.categoriesData.name
                        val arrow = drawerListItemForNote.findViewById<ImageView>(R.id.arrow)

                        // Notification, home, ROH, trending and famous items are top items: icon
                        // shown, white text, dark background, and a top separator added before
                        // them.
                        if (numInMenu[i]!!.categoriesData.id != null && (numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.ROH.getCatID().toString(), ignoreCase = true) || numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.FAMOUS.getCatID().toString(), ignoreCase = true) || numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.TRENDING.getCatID().toString(), ignoreCase = true) || numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.NOTIFICATIONS.getCatID().toString(), ignoreCase = true) || numInMenu[i]!!.type.equals("home", ignoreCase = true))) {
                            if (numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.NOTIFICATIONS.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.notifications_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#8A8A8A"))
                                addTopItemsSeparator()
                            } else if (numInMenu[i]!!.type.equals("home", ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.home_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if(numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.ROH.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.roh_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if (numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.TRENDING.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.trending_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else if (numInMenu[i]!!.categoriesData.id.toString().equals(GlobalConstants.CatID.FAMOUS.getCatID().toString(), ignoreCase = true)) {
                                arrow.visibility = View.VISIBLE
                                catText.setTextColor(resources.getColor(R.color.white_color))
                                arrow.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.famous_icon, null))
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#222222"))
                                addTopItemsSeparator()
                            } else {
                                // Reached only if the outer check matches none of the inner
                                // branches; such an item gets a light background and a hidden
                                // icon.
                                drawerListItemForNote.setBackgroundColor(Color.parseColor("#F7F7F7"))
                                arrow.visibility = View.INVISIBLE
                            }

                        } else {
                            // Regular items get a separator before them once six items have been
                            // added, so from the seventh on (noteIndex 6).
                            if (noteIndex >= 6 && noteIndex <= numInMenu.size) addSeparator()
                        }

                        drawerListItemForNote?.let {
                            setNoteIndex(it, noteIndex, null)
                            container.addDragView(it, arrowContainer)
                            val item = numInMenu[i]!!
                            // item is captured per iteration, so each listener opens its own
                            // category.
                            catText.setOnClickListener { this.onCategoryItemClick(this@MainActivity, item, catText) }
                        }
                        noteIndex++

                    }
                }
                container.setContainerScrollView(scrollSlideMenu)
                container.setOnViewSwapListener(object : gr.melmeria.melmeriaApp.utilities.DragLinearLayout.OnViewSwapListener {
                    override fun onSwap(firstView: View, firstPosition: Int, secondView: View, secondPosition: Int) {
                        // Indices come from the views, so a view that has moved still reports the
                        // position it was last given.
                        val firstIndex = if (firstView == null) null else getNoteIndex(firstView)
                        val secondIndex = if (secondView == null) null else getNoteIndex(secondView)

                        if (firstIndex != null && secondIndex != null) {
                            // Both items are read before either view is updated, so the swap uses
                            // the old positions.
                            synchronized(this) {
                                val itemOne = numInMenu[firstIndex]
                                val itemTwo = numInMenu[secondIndex]
                                // Each view takes the other's index, keeping later swaps in step
                                // with what is on screen.
                                setNoteIndex(firstView, secondIndex, itemOne)
                                setNoteIndex(secondView, firstIndex, itemTwo)
                            }
                            // Each swap posts its own store task 100 ms later, so several quick
                            // drags start several tasks.
                            Handler().postDelayed({
                                val updateCategories = StoreCategoriesTask()
                                updateCategories.execute()
                            }, 100)
                        }
                    }
                })

            } else getCategories()
        }
    }

}
