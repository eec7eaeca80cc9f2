package com.solrotra.hjtsupervise.network

import com.android.framework.network.RetrofitClient
import com.solrotra.hjtsupervise.util.LoginUtil
import okhttp3.Interceptor
import okhttp3.Response

object NetWorkUtil {

    private fun build() {
        RetrofitClient.Builder()
                .debug(false)
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        val requestBuild = original.newBuilder()
                        requestBuild.addHeader("Authorization", LoginUtil.getToken()) //设置认证token
                        val requestBuilder = requestBuild.build()
                        return chain.proceed(requestBuilder)
                    }
                })
                .logTag("Koltin网络请求===")
                .baseUrl("http://localhost:8765/aigx/")
                .build()
    }

    fun <T> create(service: Class<T>): T {
        return RetrofitClient.create(service)
    }

    fun create(): ApiManage {
        return RetrofitClient.create(ApiManage::class.java)
    }

}
