/*
 * Hosts the approval web pages in a WebView and sends in-page links to new instances of this same
 * screen. Links whose second path segment is openFile open an instance with a rewritten attachment
 * URL, a title and the isGoBack extra. All other links open an instance without a title bar. An
 * UPDATE_APPROVAL_LIST event only sets isUpdateList, and the next onResume asks a list or search
 * page to reload through loadByFilterEvent. Back handling depends on the current URL (the firUrl
 * list page or approvalProcessInfo) and on whether isGoBack was passed.
 */
package com.solrotra.hjtsupervise.project.approval

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 审批列表界面
 */
class ApprovalListActivity : BaseWebViewActivity() {

    /**
     * List page path plus the shared host suffix; a current URL containing it counts as this
     * screen's root page.
     */
    private val firUrl = "projectApprovalList" + Constants.Cont.BASE_WEB_HOST_SUFFIX

    /**
     * 是否更新
     */
    private var isUpdateList:Boolean = false

    override fun setTitleText(title: String?) {
        getImmersionBar()
            .statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        // Close always ends the screen, while back goes through goBack and the WebView history.
        mTitleView?.findViewById<View>(R.id.textClose)?.setOnClickListener { finish() }
        mTitleView?.findViewById<View>(R.id.btnBack)?.setOnClickListener { goBack() }
        this.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        val webUrl = mWebView.url as String
        // On the root list page the activity is finished.
        if(webUrl.contains(firUrl)){
            finish()
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onKeyDownBack(): Boolean {
        val weburl = mWebView.url as String
        if(weburl.contains(firUrl)){
            return true
        }
        // Screens opened for an attachment carry isGoBack, so they take the same result as the
        // root page.
        if(intent.hasExtra("isGoBack")){
            return true
        }
        // Only on the approval detail page is back handed to the page's own callBackEvent, with
        // false returned; every other case returns true.
        if((mWebView.url as String).contains("approvalProcessInfo")){
            mWebView.loadUrl("javascript:callBackEvent()")
            return false
        }
        return true
    }

    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        val pathList = uri.pathSegments
        val bundle = Intent()
        // Index 1 of the path picks the route, e.g. /h5/openFile/x gives openFile and the
        // attachment branch, so the path needs at least two segments.
        if(pathList[1] != "openFile"){
            bundle.putExtra("url", url)
            bundle.putExtra("noTitle", true)
            toActivity(ApprovalListActivity::class.java, bundle)
        }else{
            bundle.putExtra("url", FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url))
            bundle.putExtra("noTitle", false)
            bundle.putExtra("title", "附件")
            bundle.putExtra("isGoBack", true)
            toActivity(ApprovalListActivity::class.java, bundle)
        }
        // Both branches start a new activity and return false.
        return false
    }

    override fun onResume() {
        super.onResume()
        //收到更新事件后，列表页重新按筛选条件加载
        if(isUpdateList){
            val uri: Uri = Uri.parse(mWebView.url)
            val last:String? = uri.lastPathSegment
            // Only these three pages clear the flag and reload; on any other page the flag stays
            // set until one of them resumes.
            if(last == "projectApprovalList" || last == "projectApprovalSearch" || last == "warnUrgingInfo"){
                isUpdateList = false
                mWebView.loadUrl("javascript:loadByFilterEvent()")
            }
        }
    }

    override fun initWebView() {

        //注册事件
        registerEventBus()

        // Registers this activity for the event method below before the WebView settings are
        // applied.
        mIsInnerOpenWebView = false
        val webSetting = mWebView.settings
        webSetting.domStorageEnabled = true
        // 8 MiB application cache kept in the app's cache directory.
        webSetting.setAppCacheMaxSize(1024*1024*8)
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.setAllowFileAccess(true)
        mWebView.settings.setAppCacheEnabled(true)
    }

    /**
     * 接收 eventBus 事件
     */
    @Subscribe(priority = 100, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent){
        // Only sets the flag; the reload waits for onResume, when the screen is visible again.
        if (msg.code == EventCode.Cont.UPDATE_APPROVAL_LIST){
            isUpdateList = true
        }
    }
}
