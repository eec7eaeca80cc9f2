/*
 * An activity that hosts a web page under an inflated title bar and sends each further link to
 * PublicWebviewActivity with the URL passed through fixWebLink and noTitle set. The back action
 * walks back through the web view's history and finishes the activity only when no earlier page
 * remains.
 */
package com.solrotra.hjtsupervise.home.message

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity

/**
 *  消息通知2
 */
class MessageWebviewActivity : BaseWebViewActivity() {
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle)
            .addView(mTitleView)
    }

    override fun setTitleText(title: String?) {
        // Ignores the title itself and uses this callback only to set the status bar colour and
        // light font.
        immersionBar.statusBarColor(R.color.statusBarColor).statusBarDarkFont(false, 0.2F)
            .init()
    }

    // 网页后续跳转新的url时
    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        val bundle = Intent()
        bundle.putExtra("url", Constants.Cont.fixWebLink(url))
        bundle.putExtra("noTitle", true)
        toActivity(PublicWebviewActivity::class.java, bundle)
        return false
    }

    // 返回键回退
    override fun goBack() {
        // 后退浏览上一页
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            // Returning here keeps finish() from running while history remains.
            return
        }
        finish()
    }

}
