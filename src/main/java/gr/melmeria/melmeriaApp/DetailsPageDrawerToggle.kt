/*
 * Keeps DetailsPage's toolbar in step with its drawer. Opening shows the close icon and closing
 * shows the burger icon, using the tablet variants when page.isTablet, each after invalidating the
 * options menu. Closing also resets the search box, the clear button and the search button.
 */
package gr.melmeria.melmeriaApp

import android.widget.ImageView
import android.webkit.WebView
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

internal class DetailsPageDrawerToggle constructor(private val page : DetailsPage, layout: DrawerLayout)
    : ActionBarDrawerToggle(page, layout, R.string.app_name, R.string.app_name) {
    override fun onDrawerOpened(drawerView: View) {
        page.invalidateOptionsMenu()
        if (page.isTablet) {
            page.sideMenuIcon.setImageResource(R.drawable.close_menu_icon_tablet)
        } else {
            page.sideMenuIcon.setImageResource(R.drawable.close_menu_icon)
        }
    }

    override fun onDrawerClosed(view: View) {
        page.invalidateOptionsMenu()
        if (page.isTablet) {
            page.sideMenuIcon.setImageResource(R.drawable.burger_menu_icon_tablet)
        } else {
            page.sideMenuIcon.setImageResource(R.drawable.burger_menu_icon)
        }
        page.searchButton.visibility = View.VISIBLE
        page.searchClear.visibility = View.INVISIBLE
        page.search.setText("")
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)
        // The web view moves by the part of the drawer now shown: offset 0.5 on a 600 px drawer
        // gives -300 px. The drawer is then brought to the front so the shifted view does not
        // cover it.
        page.webView.translationX = -slideOffset * drawerView.width
        page.mDrawerLayout.bringChildToFront(drawerView)
        page.mDrawerLayout.requestLayout()

    }
}
