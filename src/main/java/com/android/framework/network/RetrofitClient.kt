/*
 * Builds one shared Retrofit. Builder collects the settings, build() assembles an OkHttp client
 * and stores the result in a static field, and create() hands out service proxies from whatever
 * was built last. create() therefore throws IllegalStateException until build() has run once, and
 * each later build() replaces the instance. Interceptors run in the order they are added: per-call
 * timeouts first, then the caller's interceptors, then logging when debug is set.
 */
package com.android.framework.network

import android.util.Log
import com.solrotra.hjtsupervise.network.gsonconverterfactory.GsonConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 网络请求客户端：先用 Builder 配置并 build()，之后用 create() 取接口实例
 */
class RetrofitClient {

    class Builder {
        private var debug = false
        private var logTag = "RetrofitClient"
        private var baseUrl = ""
        private val interceptors = mutableListOf<Interceptor>()

        // 是否打印请求日志
        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun logTag(logTag: String) = apply { this.logTag = logTag }

        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun build(): Retrofit {
            // Added first, so the timeout headers are used up before any caller interceptor or the
            // log line sees the request.
            val clientBuilder = OkHttpClient.Builder().addInterceptor(TimeoutHeaderInterceptor())
            interceptors.forEach { clientBuilder.addInterceptor(it) }
            if (debug) clientBuilder.addInterceptor(LogInterceptor(logTag))
            val built = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // String 返回值取原始内容，其余按 Gson 解析
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit = built
            return built
        }
    }

    /**
     * 单个请求的超时：请求头 "connectTimeout" / "readTimeout" / "writeTimeout"（毫秒），用后移除
     */
    private class TimeoutHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var newChain = chain
            // A missing or non-numeric header keeps the client's default. For example,
            // readTimeout: 15000 gives this call alone a 15 second read timeout.
            request.header(CONNECT_TIMEOUT)?.toIntOrNull()?.let {
                newChain = newChain.withConnectTimeout(it, TimeUnit.MILLISECONDS)
            }
            request.header(READ_TIMEOUT)?.toIntOrNull()?.let {
                newChain = newChain.withReadTimeout(it, TimeUnit.MILLISECONDS)
            }
            request.header(WRITE_TIMEOUT)?.toIntOrNull()?.let {
                newChain = newChain.withWriteTimeout(it, TimeUnit.MILLISECONDS)
            }
            // The timeout headers are stripped so they are not sent to the server.
            val newRequest = request.newBuilder()
                .removeHeader(CONNECT_TIMEOUT)
                .removeHeader(READ_TIMEOUT)
                .removeHeader(WRITE_TIMEOUT)
                .build()
            return newChain.proceed(newRequest)
        }
    }

    private class LogInterceptor(private val tag: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val start = System.currentTimeMillis()
            Log.d(tag, "--> ${request.method()} ${request.url()}")
            val response = chain.proceed(request)
            // Logged only when proceed returns; a failed call throws before this line.
            Log.d(tag, "<-- ${response.code()} ${request.url()} (${System.currentTimeMillis() - start}ms)")
            return response
        }
    }

    companion object {
        private const val CONNECT_TIMEOUT = "connectTimeout"
        private const val READ_TIMEOUT = "readTimeout"
        private const val WRITE_TIMEOUT = "writeTimeout"

        /**
         * Volatile, so a Retrofit built on one thread is seen by create() on another.
         */
        @Volatile
        private var retrofit: Retrofit? = null

        @JvmStatic
        fun <T> create(service: Class<T>): T {
            val client = retrofit ?: throw IllegalStateException("RetrofitClient.Builder().build() has not been called")
            return client.create(service)
        }
    }
}
