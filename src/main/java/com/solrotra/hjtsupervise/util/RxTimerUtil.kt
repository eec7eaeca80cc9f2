/*
 * Runs a repeating RxJava interval that calls back on the main thread with the tick count,
 * starting at 0 after the first period. The only subscription is kept in shared static state, so
 * starting a new interval or calling cancel stops any earlier one.
 */
package com.solrotra.hjtsupervise.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 定时器：每隔 milliseconds 在主线程回调一次，同一时间只有一个定时器
 */
class RxTimerUtil {

    interface IRxNext {
        fun doNext(number: Long)
    }

    companion object {
        private var mDisposable: Disposable? = null

        fun interval(milliseconds: Long, next: IRxNext) {
            cancel()
            mDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { next.doNext(it) }
        }

        fun cancel() {
            mDisposable?.dispose()
            mDisposable = null
        }
    }
}
