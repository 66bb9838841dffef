/*
 * Gives every screen that extends this class one way to show the app's styled dialog, so shared
 * helpers such as GlobalConstants.checkRate can show it by casting their activity.
 */
package gr.melmeria.melmeriaApp.ui

import android.app.Dialog
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import gr.melmeria.melmeriaApp.databinding.DialogBaseBinding
import gr.melmeria.melmeriaApp.util.addDim
import gr.melmeria.melmeriaApp.util.buildLayout

/**
 * Base of the app's screens.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Shows the app's dialog (layout dialog_base). A null title hides it; the negative button is
     * hidden when it has neither text nor action, and keeps the layout's word when it has no text.
     * Either button closes the dialog and then runs its action, when one is given. The dialog is
     * cancelable unless told otherwise.
     */
    fun showDialog(
        title: String?, message: String?, negativeText: String?, positiveText: String?,
        negativeAction: (() -> Unit)?, positiveAction: (() -> Unit)?, cancelable: Boolean = true
    ) {
        // A new binding and a new Dialog are built on each call, so two calls show two dialogs,
        // one above the other.
        val binding = DialogBaseBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        // The window feature must be requested before setContentView, because Android throws when
        // a feature is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCancelable(cancelable)

        binding.dialogTitle.text = title
        binding.dialogTitle.visibility = if (title == null) View.GONE else View.VISIBLE
        binding.dialogMessage.text = message
        // positiveText is applied as given, so a null empties the button's text rather than
        // keeping the layout's word as the negative button does.
        binding.mandatoryButton.text = positiveText
        binding.mandatoryButton.setOnClickListener {
            dialog.dismiss()
            positiveAction?.invoke()
        }
        if (negativeText != null) binding.optionalButton.text = negativeText
        // For example, checkRate passes text but no negative action, so that button shows and only
        // closes the dialog.
        binding.optionalButton.visibility = if (negativeText == null && negativeAction == null) View.GONE else View.VISIBLE
        binding.optionalButton.setOnClickListener {
            dialog.dismiss()
            negativeAction?.invoke()
        }

        dialog.addDim()
        dialog.show()
        dialog.buildLayout()
    }
}
