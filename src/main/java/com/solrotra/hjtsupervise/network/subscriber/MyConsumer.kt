/*
 * Lets an RxJava error callback receive a ResponeThrowable: accept maps each Throwable through
 * handleException, then calls onError.
 */
package com.solrotra.hjtsupervise.network.subscriber

import io.reactivex.functions.Consumer

/**
 * 返回错误处理
 */
interface MyConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val error = ExceptionHandle.handleException(e)
        this.onError(error)
    }

    fun onError(error: ExceptionHandle.ResponeThrowable)
}
