/*
 * Helpers for a dialog's window: addDim darkens the screen behind it, and buildLayout sets the
 * size, vertical centering and background. Both do nothing when the dialog has no window.
 */
package gr.melmeria.melmeriaApp.util

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import gr.melmeria.melmeriaApp.R

/**
 * Android accepts a dim amount from 0 (no dimming) to 1 (fully dark).
 */
fun Dialog.addDim(amount:Float = 0.8f) {
    window?.apply {
        attributes.dimAmount = amount
        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
}

fun Dialog.buildLayout() {
    window?.apply {

        // Full width on phones, wrapped width on tablets
        setLayout(if(context.resources.configuration.smallestScreenWidthDp < 600) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER_VERTICAL)
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_dialog))

    }
}
