/*
 * Application start-up work in two parts. onCreate runs on every launch and makes the application
 * and this object available through App. initThirdSdk starts the analytics and X5 web SDKs once
 * the user agrees to the privacy terms.
 */
package com.solrotra.hjtsupervise.hotfix

import android.app.Application

import com.android.framework.utils.AppScaledDensityCallbacks
import com.android.framework.utils.Density
import com.liulishuo.filedownloader.FileDownloader
import com.solrotra.hjtsupervise.App
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure

/**
 * 应用启动时的初始化。第三方 SDK 在用户同意隐私指引后由 initThirdSdk 启动
 */
class SampleApplicationLike(private val application: Application) {

    /**
     * 每次启动都要执行的初始化
     */
    fun onCreate() {
        App.app = application
        App.appLike = this
        FileDownloader.setup(application)
        // 字体大小改变后更新 scaledDensity
        Density.appScaledDensity = application.resources.displayMetrics.scaledDensity
        // Density is seeded from the current resources before the callbacks are registered, so it
        // has a value even if the font scale never changes.
        application.registerComponentCallbacks(AppScaledDensityCallbacks(application))
    }

    /**
     * 初始化第三方 SDK，只执行一次
     */
    fun initThirdSdk() {
        if (App.appInitThirdSdk) {
            return
        }
        // The flag is set before the SDK calls, so a second call returns early even if an earlier
        // one threw.
        App.appInitThirdSdk = true
        // 友盟：以空的推送密钥初始化；appkey 与渠道要到 AndroidManifest 的 UMENG_APPKEY、UMENG_CHANNEL 找，
        // 清单里没有这两项（本项目没有 appkey）
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "")
        // X5 内核
        QbSdk.initX5Environment(application, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}

            override fun onViewInitFinished(isX5: Boolean) {}
        })
    }
}
