package gr.melmeria.melmeriaApp.util

import android.app.Activity
import android.view.View

/**
 * A [SystemUiHider] that hides the system bars through the anchor view's system UI visibility,
 * and follows the visibility that the system reports back.
 */
class SystemUiHiderHoneycomb(activity: Activity?, anchorView: View?, flags: Int) :
    SystemUiHiderBase(activity, anchorView, flags) {

    /**
     * Low profile always; the status bar with FLAG_FULLSCREEN, and the navigation bar too with
     * FLAG_HIDE_NAVIGATION.
     */
    private val hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE or
            (if (mFlags and FLAG_FULLSCREEN != 0) View.SYSTEM_UI_FLAG_FULLSCREEN else 0) or
            (if (mFlags and FLAG_HIDE_NAVIGATION == FLAG_HIDE_NAVIGATION) View.SYSTEM_UI_FLAG_HIDE_NAVIGATION else 0)

    override fun setup() {
        mAnchorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            isVisible = visibility and hideFlags == 0
            mOnVisibilityChangeListener?.onVisibilityChange(isVisible)
        }
    }

    override fun hide() {
        mAnchorView?.systemUiVisibility = hideFlags
    }

    override fun show() {
        mAnchorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
