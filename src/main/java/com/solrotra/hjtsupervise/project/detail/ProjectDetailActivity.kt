/*
 * Shows project detail pages in a WebView. Worker search links load in place, and every other link
 * opens a new instance of this screen without a title bar. Back steps through the WebView history
 * and finishes the screen once no history is left.
 */
package com.solrotra.hjtsupervise.project.detail

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

/**
 * 工程详情信息界面
 */
class ProjectDetailActivity : BaseWebViewActivity() {

    override fun setTitleText(title: String?) {
        getImmersionBar()
            .statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        this.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        // Case-sensitive match; worker search stays in the same WebView, and both paths return
        // false.
        if(url.contains("projectworkersearch")){
            mWebView.loadUrl(url)
            return false
        }
        val bundle = Intent()
        bundle.putExtra("url", url)
        bundle.putExtra("noTitle", true)
        toActivity(ProjectDetailActivity::class.java, bundle)
        return false
    }

    override fun initWebView() {
        // Same DOM storage and 8 MiB application cache setup as the approval list screen, with the
        // cache kept in the app's cache directory.
        mIsInnerOpenWebView = false
        val webSetting = mWebView.settings
        webSetting.domStorageEnabled = true
        webSetting.setAppCacheMaxSize(1024*1024*8)
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.setAllowFileAccess(true)
        mWebView.settings.setAppCacheEnabled(true)
    }
}
