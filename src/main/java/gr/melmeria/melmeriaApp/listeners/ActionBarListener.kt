/*
 * Handles clicks from the action bar and slide menu by dispatching on the clicked view's id inside
 * a single click listener. One id toggles the drawer; the others start an activity with extras,
 * play a slide-in transition and then close the drawer if it is open. The context is cast to
 * Activity for the transition, so it must be an Activity, since a cast of any other non-null
 * context throws ClassCastException.
 */
package gr.melmeria.melmeriaApp.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ScrollView
import androidx.drawerlayout.widget.DrawerLayout
import gr.melmeria.melmeriaApp.DetailsPage
import gr.melmeria.melmeriaApp.MainActivity
import gr.melmeria.melmeriaApp.R
import gr.melmeria.melmeriaApp.SettingsScreen
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

/**
 * mContext both starts the activities and supplies the transition; mDrawerLayout with
 * scrollSlideMenu names the drawer that is toggled or checked.
 */
class ActionBarListener(//For the main slide menu to display
        private val mContext: Context, private val mDrawerLayout: DrawerLayout, private val scrollSlideMenu: ScrollView) : View.OnClickListener {

    override fun onClick(view: View) {
        // Ids that match no branch fall through and nothing happens.
        when {
            // The menu icon toggles the drawer that holds scrollSlideMenu instead of always
            // opening it.
            view.id == R.id.imageView2 -> if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                mDrawerLayout.closeDrawers()
            } else {
                mDrawerLayout.openDrawer(scrollSlideMenu)
            }
            // The runtime class name is compared ignoring case, so on the settings screen itself
            // no second copy is started and only the drawer closes; a subclass has another simple
            // name and would not match.
            view.id == R.id.settings -> if (this.mContext.javaClass.simpleName.equals("SettingsScreen", ignoreCase = true)) {
                mDrawerLayout.closeDrawers()
            } else {
                val mainIntent = Intent(
                        mContext, SettingsScreen::class.java)
                mainIntent.putExtra("title", "ΡΥΘΜΙΣΕΙΣ")
                mContext.startActivity(mainIntent)
                (mContext as Activity?)?.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                // The drawer is closed after startActivity, so it is not left open when the user
                // returns to this screen.
                if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                    mDrawerLayout.closeDrawers()
                }
            }
            // Contact and terms both open DetailsPage with a page address and put the same text
            // into title, analyticTitle and articleTitle.
            view.id == R.id.contact -> {
                val contactIntent = Intent(mContext, DetailsPage::class.java)
                contactIntent.putExtra("url", "https://www.newsportal.example/contact?nb_mobile_app=1&device=mobile")
                contactIntent.putExtra("title", "ΕΠΙΚΟΙΝΩΝΙΑ")
                contactIntent.putExtra("analyticTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
                contactIntent.putExtra("articleTitle", "ΕΠΙΚΟΙΝΩΝΙΑ")
                mContext.startActivity(contactIntent)
                (mContext as Activity?)?.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                    mDrawerLayout.closeDrawers()
                }
            }
            view.id == R.id.terms -> {
                val termsIntent = Intent(mContext, DetailsPage::class.java)
                termsIntent.putExtra("url", "https://www.newsportal.example/oroi-xrhshs?nb_mobile_app=1&device=mobile")
                termsIntent.putExtra("title", "ΟΡΟΙ ΧΡΗΣΗΣ")
                termsIntent.putExtra("analyticTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
                termsIntent.putExtra("articleTitle", "ΟΡΟΙ ΧΡΗΣΗΣ")
                mContext.startActivity(termsIntent)
                (mContext as Activity?)?.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                    mDrawerLayout.closeDrawers()
                }
            }
            // Favourites and recent both reopen MainActivity with the category id from
            // GlobalConstants.CatID as a string and catType "article"; unlike settings, this
            // branch does not check the current screen first.
            view.id == R.id.favourites -> {
                val mainIntent = Intent(
                        mContext, MainActivity::class.java)
                mainIntent.putExtra("title", "Αγαπημένα")
                mainIntent.putExtra("category", GlobalConstants.CatID.FAVORITES.getCatID().toString())
                mainIntent.putExtra("catType", "article")
                mContext.startActivity(mainIntent)
                (mContext as Activity?)?.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                    mDrawerLayout.closeDrawers()
                }
            }
            view.id == R.id.recent ->  {
                val mainIntent = Intent(
                        this.mContext, MainActivity::class.java)
                mainIntent.putExtra("title", "Πρόσφατα")
                mainIntent.putExtra("category", GlobalConstants.CatID.RECENT.getCatID().toString())
                mainIntent.putExtra("catType", "article")
                mContext.startActivity(mainIntent)
                (mContext as Activity?)?.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                if (mDrawerLayout.isDrawerOpen(scrollSlideMenu)) {
                    mDrawerLayout.closeDrawers()
                }
            }
        }
    }
}
