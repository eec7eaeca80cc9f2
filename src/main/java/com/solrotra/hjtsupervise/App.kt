/*
 * Hands application startup to a SampleApplicationLike built around this MultiDexApplication, and
 * keeps process-wide fields in its companion.
 */
package com.solrotra.hjtsupervise

import android.app.Application

import androidx.multidex.MultiDexApplication

import com.solrotra.hjtsupervise.hotfix.SampleApplicationLike

class App : MultiDexApplication() {

    companion object {
        lateinit var app: Application
        lateinit var appLike: SampleApplicationLike

        var appInitThirdSdk = false//是否有初始化过第三方sdk
    }

    override fun onCreate() {
        super.onCreate()
        SampleApplicationLike(this).onCreate()
    }
}
