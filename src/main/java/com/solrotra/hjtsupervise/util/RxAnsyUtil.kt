/*
 * Writes values to SharedPreXML on RxJava's io scheduler and reads them back the same way, handing
 * results to an IRxNext callback on the Android main thread. Writes are fire-and-forget, so the
 * caller gets nothing back. Each read stores its subscription in the one shared mDisposable, which
 * cancel() disposes. A new read replaces the previous one, so cancel reaches only the most recent
 * read. Objects are stored as Gson JSON and parsed back using the runtime class of a sample
 * instance.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.App
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RxAnsyUtil {

    companion object {
        //Disposable，用于处理取消操作
        private var mDisposable: Disposable? = null

        /**
         * 保存到缓存中
         * @param name
         * @param data
         */
        fun saveCacheData(name: String, data: Any) {
            // Gson serialises the object on the io thread; the caller returns before the write
            // happens.
            Observable.create(ObservableOnSubscribe<String> { e ->
                SharedPreXML(App.app).setString(name, Gson().toJson(data))
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * 保存到缓存中
         * @param name
         * @param data
         */
        fun saveCacheData(name: String, data: String) {
            // Kotlin picks this overload for String arguments, so text is stored as it is; "abc"
            // is saved as abc, not as the JSON string "\"abc\"".
            Observable.create(ObservableOnSubscribe<String> { e ->
                SharedPreXML(App.app).setString(name, data)
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * 获取缓存json数据
         * @param name
         * entity 解析后的实体类
         */
        fun getCacheData(name: String, entity: Any, next: IRxNext) {
            // entity is an instance whose runtime class is the Gson target. For example,
            // passing UserInfo() parses into UserInfo. An empty stored value emits nothing, so
            // next is never called.
            Observable.create(ObservableOnSubscribe<Any> { e ->
                val data = SharedPreXML(App.app).getString(name, "")
                if (StringUtil.isNotEmpty(data)) {
                    // Parsing uses only the runtime class, so type arguments are lost; passing an
                    // ArrayList instance gives Gson's default element objects rather than a typed
                    // list.
                    e.onNext(Gson().fromJson(data, entity.javaClass))
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so that cancel() can stop delivery, for example when the screen that
                    // asked goes away.
                    mDisposable = d
                }

                override fun onNext(t: Any) {
                    next.doNext(t)
                }

                // Parse errors such as malformed JSON end up here and are ignored, so next is not
                // called.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
        }

        /**
         * 获取缓存json数据
         * @param name
         */
        fun getCacheData(name: String, next: IRxNext) {
            Observable.create(ObservableOnSubscribe<String> { e ->
                val data = SharedPreXML(App.app).getString(name, "")
                if (StringUtil.isNotEmpty(data)) {
                    e.onNext(data)
                } else {
                    // Unlike the typed overload, a missing value still emits "", so next is called
                    // once unless the read is cancelled first.
                    e.onNext("")
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(t: String) {
                    next.doNext(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
        }

        /**
         * 取消RxJava
         */
        fun cancel() {
            // Does nothing if no read has started yet or the last one is already disposed.
            if (mDisposable != null) {
                //判断RxJava是否被销毁
                if (!mDisposable!!.isDisposed) {
                    //如果没被销毁，则销毁RxJava
                    mDisposable?.dispose()
                }
            }
        }

        /**
         * Receives Any, so callers cast it to the class of the entity they passed, or to String
         * for the name-only overload.
         */
        interface IRxNext {
            //下一步
            fun doNext(any: Any)
        }
    }
}
