/*
 * Shows and hides the status bar through window flags only, and tracks visibility in a field that
 * starts true. setup may lay the window over the whole screen. hide and show switch the fullscreen
 * flag, notify the listener and then record the new state.
 */
package gr.melmeria.melmeriaApp.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * A base implementation of [SystemUiHider]. Uses APIs available in all
 * API levels to show and hide the status bar.
 */
open class SystemUiHiderBase protected constructor(activity: Activity?, anchorView: View?, flags: Int) :
    SystemUiHider(activity, anchorView, flags) {
    override var isVisible = true

    override fun setup() {
        // This flag is inverted: the full-screen layout is applied only when the bit is clear.
        if (mFlags and FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES == 0) {
            mActivity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    override fun hide() {
        // FLAG_HIDE_NAVIGATION (0x6) contains this bit, so it enables this step as well.
        if (mFlags and FLAG_FULLSCREEN != 0) {
            mActivity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // The listener runs before isVisible is updated, so it still sees the old value.
        mOnVisibilityChangeListener?.onVisibilityChange(false)
        isVisible = false
    }

    override fun show() {
        if (mFlags and FLAG_FULLSCREEN != 0) {
            // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag.
            mActivity?.window?.setFlags(
                0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        mOnVisibilityChangeListener?.onVisibilityChange(true)
        isVisible = true
    }
}
