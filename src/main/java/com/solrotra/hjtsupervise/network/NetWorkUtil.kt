/*
 * Hands out Retrofit service proxies from a shared RetrofitClient and rebuilds that client
 * whenever Constants.Cont.baseHost no longer matches the host it was built with. Each create call
 * runs checkBuild first, so a host change takes effect on the next service created.
 */
package com.solrotra.hjtsupervise.network

import com.android.framework.network.RetrofitClient
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import okhttp3.Interceptor
import okhttp3.Response

object NetWorkUtil {

    // 当前客户端使用的接口地址，设置页改了地址后下一次请求重建客户端
    private var mBaseUrl = ""

    private fun build() {
        RetrofitClient.Builder()
                .debug(false)
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        val builder = original.newBuilder()
                        // The token is read again for each request, so logging in or out changes
                        // this header without rebuilding the client.
                        builder.addHeader("Authorization", LoginUtil.getToken()) //设置认证token
                        val request = builder.build()
                        return chain.proceed(request)
                    }
                })
                .logTag("Koltin网络请求===")
                .baseUrl(mBaseUrl)
                .build()
    }

    /**
     * Keeps one client across calls and rebuilds it only when the configured host differs from the
     * stored one.
     */
    private fun checkBuild() {
        val host = Constants.Cont.baseHost
        if (mBaseUrl != host) {
            mBaseUrl = host
            build()
        }
    }

    fun <T> create(service: Class<T>): T {
        checkBuild()
        return RetrofitClient.create(service)
    }

    fun create(): ApiManage {
        checkBuild()
        return RetrofitClient.create(ApiManage::class.java)
    }

}
