/*
 * These extensions run an Observable's or Single's upstream work on the IO scheduler and deliver
 * its results on the Android main thread.
 */
package gr.melmeria.melmeriaApp.util

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T>Observable<T>.ioParams(): Observable<T> =
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

fun <T>Single<T>.ioParams(): Single<T> =
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
