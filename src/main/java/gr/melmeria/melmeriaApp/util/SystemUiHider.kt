package gr.melmeria.melmeriaApp.util

import android.app.Activity
import android.view.View

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar.
 *
 *
 * In most cases, you'll want to call [setup] in your
 * Activity's [Activity.onCreate] method, and [toggle] in
 * [View.OnClickListener] listeners.
 */
abstract class SystemUiHider protected constructor(
    /**
     * The activity associated with this UI hider object.
     */
    protected var mActivity: Activity?,
    /**
     * The anchor view associated with this UI hider object.
     */
    protected var mAnchorView: View?,
    /**
     * The current UI hider flags.
     *
     * @see FLAG_FULLSCREEN
     *
     * @see FLAG_HIDE_NAVIGATION
     *
     * @see FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES
     */
    protected var mFlags: Int
) {
    /**
     * The current visibility callback.
     */
    protected var mOnVisibilityChangeListener: OnVisibilityChangeListener? = sDummyListener

    /**
     * Returns whether or not the system UI is visible.
     */
    abstract val isVisible: Boolean

    /**
     * Sets up the system UI hider. Should be called from
     * [Activity.onCreate].
     */
    abstract fun setup()

    /**
     * Hide the system UI.
     */
    abstract fun hide()

    /**
     * Show the system UI.
     */
    abstract fun show()

    /**
     * Registers a callback, to be triggered when the system UI visibility
     * changes.
     */
    fun setOnVisibilityChangeListener(
        listener: OnVisibilityChangeListener?
    ) {
        // Passing null installs the no-op listener, so there is always a callback to invoke.
        mOnVisibilityChangeListener = listener ?: sDummyListener
    }

    /**
     * Toggle the visibility of the system UI.
     */
    fun toggle() {
        // Relies on hide and show keeping isVisible in step with the real state.
        if (isVisible) {
            hide()
        } else {
            show()
        }
    }

    /**
     * A callback interface used to listen for system UI visibility changes.
     */
    interface OnVisibilityChangeListener {
        /**
         * Called when the system UI visibility has changed.
         *
         * @param visible True if the system UI is visible.
         */
        fun onVisibilityChange(visible: Boolean)
    }

    /**
     * Flags form a bitmask. FLAG_HIDE_NAVIGATION is 0x6, that is 0x4 or 0x2, so a test for
     * FLAG_FULLSCREEN (0x2) also matches it.
     */
    companion object {
        /**
         * Flag that, when not set, makes the base hider lay the window out
         * over the whole screen during setup.
         */
        const val FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1

        /**
         * Flag indicating that hiding and showing should toggle the
         * fullscreen window flag.
         */
        const val FLAG_FULLSCREEN = 0x2

        /**
         * Flag indicating that the navigation should be hidden as well;
         * includes [FLAG_FULLSCREEN].
         */
        const val FLAG_HIDE_NAVIGATION = 0x6

        /**
         * A dummy no-op callback for use when there is no other listener set.
         */
        private val sDummyListener: OnVisibilityChangeListener =
            object : OnVisibilityChangeListener {
                // Intentionally empty, so that notifications can be sent without any listener set.
                override fun onVisibilityChange(visible: Boolean) {

                }
            }

        /**
         * Creates and returns a [SystemUiHiderHoneycomb] instance.
         *
         * @param activity The activity whose window's system UI should be hidden.
         *
         * @param anchorView The anchor view for the hider.
         *
         * @param flags Flags that can be used to adjust various behaviors of
         * the system UI hider. See the flags listed in this class for details.
         */
        fun getInstance(
            activity: Activity?, anchorView: View?,
            flags: Int
        ): SystemUiHider {
            // Always returns SystemUiHiderHoneycomb, whatever the flags or device.
            return SystemUiHiderHoneycomb(activity, anchorView, flags)
        }
    }
}
