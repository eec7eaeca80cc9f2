/*
 * Lets callers subscribe to an RxJava Observable with two lambdas: successes go to onSuccess, and
 * errors go to onFail as a ResponeThrowable. The call extension also sets the threads, and the
 * plain call function forwards to it.
 */
package com.solrotra.hjtsupervise.extension

import com.solrotra.hjtsupervise.network.subscriber.ExceptionHandle
import com.solrotra.hjtsupervise.network.subscriber.MyConsumer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 *
 * 自定义订阅：成功回调 onSuccess，错误经 MyConsumer 处理后回调 onFail
 */

fun <T> Observable<T>.mySubscribe(
    onSuccess: (T) -> Unit,
    onFail: (ExceptionHandle.ResponeThrowable) -> Unit
): Disposable {

    return subscribe(Consumer {
        onSuccess(it)
    }, object : MyConsumer {
        override fun onError(error: ExceptionHandle.ResponeThrowable) {
            onFail(error)
        }
    })
}

/**
 * 在 io 线程订阅，主线程回调
 */
fun <T> Observable<T>.call(
    onSuccess: (T) -> Unit,
    onFail: (ExceptionHandle.ResponeThrowable) -> Unit) : Disposable{

    // Upstream work runs on the io pool, while both callbacks run on the main thread, so they can
    // update views.
    return  this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .mySubscribe(onSuccess,onFail)
}

/**
 * 非扩展写法：call(observable, onSuccess, onFail)，与 observable.call(onSuccess, onFail) 相同
 */
@JvmName("callObservable")
fun <T> call(
    observable: Observable<T>,
    onSuccess: (T) -> Unit,
    onFail: (ExceptionHandle.ResponeThrowable) -> Unit): Disposable {
    return observable.call(onSuccess, onFail)
}
