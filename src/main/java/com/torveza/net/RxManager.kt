/*
 * Collects observers in one CompositeDisposable so that clear disposes all of them at once; null
 * observers are skipped.
 */
package com.torveza.net

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

class RxManager {
    private val compositeDisposable = CompositeDisposable()
    fun addObserver(disposableObserver: DisposableObserver<*>?) {
        if (disposableObserver != null) {
            compositeDisposable.add(disposableObserver)
        }
    }

    fun clear() {
        compositeDisposable.dispose()
    }

}
