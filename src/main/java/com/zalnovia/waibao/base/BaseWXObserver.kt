/*
 * Maps an RxJava Observer to two callbacks: each value goes to onHandleSuccess, and an error's
 * message goes to onHandleError as a string, "null" when absent. Subscription and completion are
 * ignored.
 */
package com.zalnovia.waibao.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observes one answer of WeChat's API, parsed as [clazz].
 */
abstract class BaseWXObserver<T>(clazz: Class<T>) : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        onHandleSuccess(t)
    }

    override fun onError(e: Throwable) {
        onHandleError("" + e.message)
    }

    override fun onComplete() {}

    protected abstract fun onHandleSuccess(t: T)

    protected abstract fun onHandleError(errorReason: String)
}
