/*
 * Web page screen built on BaseWebViewActivity, with its own title bar, status bar style and web
 * cache settings; the back action walks the page history before closing.
 */
package com.solrotra.hjtsupervise.home

import android.view.LayoutInflater
import android.widget.FrameLayout

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

class KPIActivity : BaseWebViewActivity() {

    /**
     * The title argument is ignored; only the status bar color and light font are applied.
     */
    override fun setTitleText(title: String?) {
        immersionBar
            .statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    /**
     * The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored in the app's cache
     * directory.
     */
    override fun initWebView() {
        mWebView.settings.apply {
            domStorageEnabled = true
            //设置缓存
            //缓存文件最大值
            setAppCacheMaxSize(8 * 1024 * 1024L);
            //设置Application Caches 缓存目录
            val appCachePath = this@KPIActivity.applicationContext.cacheDir.absolutePath
            setAppCachePath(appCachePath)
            //开启file协议
            allowFileAccess = true
            //开启 Application Caches 功能,android中开启缓存有一个缺点，就是如果你不手动刷新，他是不会自动更新你的数据的
            setAppCacheEnabled(true)
        }
    }
}
