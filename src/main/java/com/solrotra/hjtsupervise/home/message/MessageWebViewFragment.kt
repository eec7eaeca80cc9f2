/*
 * A fragment that shows a web page under its own title bar and reloads that page when a
 * push-message event arrives. onInitView registers for EventBus and onDestroy unregisters. Sticky
 * MessageEvents are delivered on the main thread to event(), which calls reloadView for a received
 * push. reloadView syncs cookies for the "url" argument and calls the page's reloadViewEvent
 * script. Any later URL the page navigates to is handed to MessageWebviewActivity.
 */
package com.solrotra.hjtsupervise.home.message

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  消息通知
 */
class MessageWebViewFragment() : BaseWebViewFragment() {

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(context).inflate(R.layout.layout_title_base_h5, null)
        // The left image steps back through goBack, while tapping the centre title closes the
        // whole activity.
        mTitleView?.findViewById<View>(R.id.imgLeft)?.setOnClickListener {
            goBack()
        }
        mTitleView?.findViewById<TextView>(R.id.textCenterTitle)?.setOnClickListener {
            this.activity!!.finish()
        }
        // INVISIBLE rather than GONE keeps the right image's space, so the title layout does not
        // shift.
        mTitleView?.findViewById<View>(R.id.imgRight)?.visibility = View.INVISIBLE
        // requireView throws if the fragment view does not exist yet, so this must run after the
        // view is created.
        this.requireView().findViewById<FrameLayout>(R.id.layoutTitle)
            .addView(mTitleView)
    }

    /**
     * Left empty, so page titles never replace the header text.
     */
    override fun setTitleText(title: String?) {
    }

    override fun onVisible() {
        super.onVisible()
        // Reapplies the same bar colours as onInitView each time the fragment becomes visible.
        immersionBar.barColor("#ffffff").statusBarColor(R.color.TRANSPARENT).flymeOSStatusBarFontColor(R.color.white)
            .statusBarDarkFont(false, 0.2F).init()
    }

    override fun onInitView(rootView: View) {
        super.onInitView(rootView)
        immersionBar.barColor("#ffffff").statusBarColor(R.color.TRANSPARENT).flymeOSStatusBarFontColor(R.color.white)
            .statusBarDarkFont(false, 0.2F).init()
        registerEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    /**
     * Starts at 0, so the first reloadView call always passes the time check.
     */
    private var mLastReloadTime = 0L
    fun reloadView() {
        // Throttles reloads to one per second: with the last call at 5000 ms, a call at 5600 ms is
        // skipped.
        if (System.currentTimeMillis() - mLastReloadTime > 1000) {
            if (isWebViewInitialzed()) {
                // 同步cookie
                val url = arguments!!.getString("url")!!
                syncCookie(url)
                // 刷新页面
                mWebView.loadUrl("javascript:reloadViewEvent()")
            }
        }
        // Updated even when the reload is skipped, so calls at 5000, 5800 and 6600 ms reload only
        // at 5000, because each gap is under 1000 ms.
        mLastReloadTime = System.currentTimeMillis()
    }

    // eventbus 接收事件
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
    fun event(msg: MessageEvent) {
        // Because the subscription is sticky, a RECEIVE_PUSH_MSG posted before registration is
        // delivered as soon as this fragment registers. Other codes are ignored.
        when (msg.code) {
            // 接收到推送消息
            EventCode.RECEIVE_PUSH_MSG -> {
                reloadView()
            }
        }
    }

    // 网页后续跳转新的url时
    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        val bundle = Intent()
        bundle.putExtra("url", Constants.Cont.fixWebLink(url))
        bundle.putExtra("noTitle", true)
        toActivity(MessageWebviewActivity::class.java, bundle)
        return false
    }

}
