/*
 * Supplies the activity's default ViewModel factory, read again from the activity on each
 * invocation.
 */
package gr.melmeria.melmeriaApp

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider (private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
