/*
 * Returns the activity's ViewModelStore each time it is invoked, so the store can be passed around
 * as a function value.
 */
package gr.melmeria.melmeriaApp

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class DefaultViewModelStoreProvider (private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
