package gr.melmeria.melmeriaApp.util

import android.app.Activity
import android.view.View

/**
 * The [SystemUiHider] that [SystemUiHider.getInstance] gives; [SystemUiHiderBase] does the work.
 */
class SystemUiHiderHoneycomb(activity: Activity?, anchorView: View?, flags: Int) :
    SystemUiHiderBase(activity, anchorView, flags)
