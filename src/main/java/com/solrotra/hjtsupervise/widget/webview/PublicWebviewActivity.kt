/*
 * Hosts general web pages in a WebView. Callers start it through the companion toActivity helper,
 * which resolves relative paths against the web host. Any new URL the page loads opens in a fresh
 * instance of this activity, and back presses walk the WebView history before closing. After the
 * storage and cache settings are applied, the activity registers for EventBus, so two-factor SMS
 * events can show or hide the loading dialog or close the page.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublicWebviewActivity : BaseWebViewActivity() {
    override fun setTitleText(title: String?) {

        // The title argument is ignored; only the status bar colour and light status bar font are
        // applied.
        immersionBar.statusBarColor(R.color.statusBarColor).statusBarDarkFont(false, 0.2f).init()
    }

    companion object {
        fun toActivity(context: Context?, url: String, title: String = "", noTitle: Boolean = true) {
            val intent = Intent().apply {
                putExtra("url", if (!url.startsWith("http")) Constants.Cont.webHost + url else url)
                putExtra("title", title)
                putExtra("noTitle", noTitle)
            }
            context?.toActivity(PublicWebviewActivity::class.java, intent)
        }
    }

    override fun setTitleLayout() {
        mTitleView =
            LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)

    }


    override fun goBack() {

        if (mWebView.canGoBack()) {
            mWebView.goBack() // goBack()表示返回WebView的上一页面
        } else {
            finish()
        }

    }

    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        // Each new URL is launched in a new instance with the title bar hidden, and the result is
        // always false whatever toActivity returns.
        return this.toActivity(PublicWebviewActivity::class.java, Intent().apply {
            putExtra("url", url)
            putExtra("noTitle", true)

            // Passes this page's mIsInnerOpenWebView flag on to the child page.
            putExtra("innerOpenWebView", mIsInnerOpenWebView)
        }).let { false }
    }

    override fun initWebView() {
        with(mWebView.settings) {
            //启用DOM存储
            domStorageEnabled = true
            //设置缓存最大8m
            mWebView.settings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
            //获取缓存文件地址
            val appCacheDir = applicationContext.cacheDir
            val cacheDirPath = appCacheDir.absolutePath
            mWebView.settings.setAppCachePath(cacheDirPath)
            //设置允许访问文件
            allowFileAccess = true
            //设置允许启用缓存
            mWebView.settings.setAppCacheEnabled(true)

        }

        // Registration comes after the settings so that event() can receive posts from here on.
        registerEventBus()
    }


    /**
     * Runs on the main thread because it touches dialogs; priority 100 puts it ahead of
     * lower-priority subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 100)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            // Other message texts under this code, and all other codes, are ignored.
            EventCode.TOW_FACETOR_SMS -> when {
                msg.message == "ShowLoading" -> showLoadingDialog()
                msg.message == "DismissLoading" -> dismissLoadingDialog()
                msg.message == "CloseTwoFacetorSms" -> finish()
            }
            else -> {}
        }
    }
}
