/*
 * Extends the X5 WebView so that both constructors apply the same settings, and scroll changes
 * reach one optional listener after the base class has handled them.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 腾讯 X5 WebView：默认在本控件内打开链接、开启 JS 和 DOM 存储，并把滚动变化回调给页面
 */
class X5WebView : WebView {

    /** 页面滚动监听 */
    interface ScrollInterface {
        fun onSChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var mScrollInterface: ScrollInterface? = null

    constructor(context: Context?) : super(context) {
        initWebViewSettings()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initWebViewSettings()
    }

    private fun initWebViewSettings() {
        // JavaScript and DOM storage are on for web pages; wide viewport with overview mode fits
        // the page width to the view.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // 链接在本控件内打开，调用方可再设置自己的 WebViewClient
        webViewClient = WebViewClient()
    }

    fun setOnCustomScrollChangeListener(listener: ScrollInterface) {
        // Only one listener is kept, so a second call replaces the first.
        mScrollInterface = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollInterface?.onSChanged(l, t, oldl, oldt)
    }
}
