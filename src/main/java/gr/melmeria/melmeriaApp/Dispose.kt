/*
 * Gives an implementer one CompositeDisposable: add() collects subscriptions and dispose() clears
 * them, which leaves the container usable again.
 */
package gr.melmeria.melmeriaApp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface Dispose {
    val disposable: CompositeDisposable

    fun dispose() {
        disposable.clear()
    }

    fun Disposable.add() {
        disposable.add(this)
    }
}
