/*
 * Hosts web pages in a fragment with a transparent status bar. The factory methods build a URL
 * from the web host and a dataFrom parameter, then pass it in the arguments bundle along with
 * layout and title flags. onInitView reads those flags into showTitleBar and mIsNoticeDialog,
 * registers for events, styles the status bar and sets up pull-to-refresh when the layout has a
 * refreshLayout. refreshImmersionBar runs again on show, resume and page finish. reloadView
 * reloads the page at most once per second, on pull-to-refresh and on a token change. Links opened
 * from the page launch a separate web activity, and cookies are resynced when it returns.
 */
package com.solrotra.hjtsupervise.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.android.framework.extension.toActivityForResult
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewFragment
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全透明状态栏的Webview页面
 */
class TransBarWebViewFragment: BaseWebViewFragment() {

    var showTitleBar = false
    /**
     * Time in milliseconds of the last reloadView call on an initialized web view; it is updated
     * even when the reload itself was skipped.
     */
    private var mLastReloadTime = 0L //页面切换间隔刷新节流
    /**
     * Captured when the fragment is built; onResume compares it with the current token to detect a
     * login change.
     */
    private var mToken = LoginUtil.getToken()
    var mIsNoticeDialog = false
    /**
     * Receives the show flag from setNoticeDialog; while it is null, setNoticeDialog does nothing.
     */
    var cbSetNoticeDialog: ((Boolean) -> Unit)? = null

    override fun setNoticeDialog(show: Boolean) {
        if (cbSetNoticeDialog != null) {
            cbSetNoticeDialog?.invoke(show)
        }
    }

    override fun setTitleLayout() {
        //不设置标题栏
    }

    companion object {

        /**
         * 工作首页
         */
        fun newHomeFragment(activity: MyBaseActivity): MyBaseFragment {
            // The path already carries from=app, so buildUpon appends an encoded dataFrom after
            // it, giving ...supevisor_index?from=app&dataFrom=...
            val builder = Uri.parse(Constants.Cont.getWebHost() + "supevisor_index?from=app").buildUpon()
            builder.appendQueryParameter("dataFrom", Constants.Cont.getComCertiDataFrom())
            val newUrl = builder.build().toString()
            Log.i("newUrl", newUrl)
            return publicFragment(activity, newUrl)
        }

        /**
         * 工作台页面
         */
        fun newWorkspaceFragment(activity: MyBaseActivity): MyBaseFragment {
            val builder = Uri.parse(Constants.Cont.getWebHost() + "workbench?from=app").buildUpon()
            builder.appendQueryParameter("dataFrom", Constants.Cont.getComCertiDataFrom())
            val newUrl = builder.build().toString()
            Log.i("newUrl", newUrl)
            return publicFragment(activity, newUrl)
        }

        /**
         * 我的页面
         */
        fun newMyFragment(activity: MyBaseActivity): MyBaseFragment {
            val builder = Uri.parse(Constants.Cont.getWebHost() + "mine_index?from=app").buildUpon()
            builder.appendQueryParameter("dataFrom", Constants.Cont.getComCertiDataFrom())
            val newUrl = builder.build().toString()
            Log.i("newUrl", newUrl)
            return publicFragment(activity, newUrl)
        }

        /**
         * 公告
         */
        fun newNoticeFragment(activity: MyBaseActivity, deviceId: String = ""): MyBaseFragment {
            // deviceId is spliced into the string as is, while dataFrom goes through
            // appendQueryParameter and is encoded.
            val builder =
                Uri.parse(Constants.Cont.getWebHost() + "announcement?from=app&deviceId=${deviceId}").buildUpon()
            builder.appendQueryParameter("dataFrom", Constants.Cont.getComCertiDataFrom())
            val newUrl = builder.build().toString()
            Log.i("newUrl", newUrl)
            // Unlike the other pages, the notice keeps its title bar (noTitle false), uses its own
            // layout and sets the noticeDialog flag.
            return publicFragment(activity, newUrl, false, R.layout.activity_base_webview_notice, true)
        }

        /**
         * The bundle keys written here are read back by setLayoutId and onInitView; a layoutId of
         * 0 selects the default refresh layout.
         */
        fun publicFragment(activity: MyBaseActivity, url: String, noTitle: Boolean = true, layoutId: Int = 0, noticeDialog: Boolean = false): MyBaseFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putBoolean("noTitle", noTitle)
            bundle.putInt("layoutId", layoutId)
            bundle.putBoolean("noticeDialog", noticeDialog)
            return activity.setFragmentLoadingDialogListener(TransBarWebViewFragment()).apply {
                arguments = bundle
            }
        }
    }

    override fun onShow() {
        super.onShow()
        refreshImmersionBar()
    }

    override fun setLayoutId(): Int {
        // Only a positive layoutId is used; a missing key or 0 falls back to
        // activity_base_webview_refresh.
        return if (arguments!!.containsKey("layoutId") && arguments!!.getInt("layoutId", 0) > 0) {
            arguments!!.getInt("layoutId", 0)
        } else {
            R.layout.activity_base_webview_refresh
        }
    }

    override fun onInitView(rootView: View) {
        super.onInitView(rootView)
        // showTitleBar becomes true only when noTitle is present and explicitly false.
        if (arguments!!.containsKey("noTitle") && !arguments!!.getBoolean("noTitle", true)) {
            showTitleBar = true
        }
        if (arguments!!.containsKey("noticeDialog")) {
            mIsNoticeDialog = arguments!!.getBoolean("noticeDialog", false)
        }
        registerEventBus()
        refreshImmersionBar()
        // Only layouts that contain refreshLayout get pull-to-refresh, with load-more turned off.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null){
            initRefreshLayout(requireView().findViewById(R.id.refreshLayout), enableLoadMore = false, enableRefresh = true)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // The refresh spinner is closed at once rather than after the page loads, and the reload
        // still goes through the one-second throttle.
        finishRefresh()
        reloadView()
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // A token that differs from the captured one, as after logging in or out while away,
        // triggers a reload and updates the stored token.
        if (mToken != LoginUtil.getToken()) {
            mToken = LoginUtil.getToken()
            reloadView()
        }
        refreshImmersionBar()
    }

    override fun setTitleText(title: String?) {
    }

    override fun onLoadPageFinish() {
        super.onLoadPageFinish()
        refreshImmersionBar()
    }

    override fun onWebviewScrollChange(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onWebviewScrollChange(l, t, oldl, oldt)
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
            // Refresh is allowed only while the page is scrolled within 5 pixels of its top, so
            // pulling down elsewhere scrolls the page instead.
            if(t <= 5) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
            }
        }
    }

    fun refreshImmersionBar() {
        //只对当前显示的fragment处理状态栏
        if (!userVisibleHint) {
            return
        }
        // A visible progress bar gives fitsSystemWindows true and a white status bar; otherwise
        // the bar is transparent and the content extends beneath it.
        val isShowWebviewProgress = (if (requireView().findViewById<ProgressBar>(R.id.webView_progress_bar)  != null) {
            requireView().findViewById<ProgressBar>(R.id.webView_progress_bar) .visibility
        } else {
            View.GONE
        }) == View.VISIBLE
        val fitsSystemWindows = isShowWebviewProgress
        val statusBarColor = if (isShowWebviewProgress) R.color.white else R.color.TRANSPARENT
        // With a title bar, statusView stays visible and is handed to immersionBar; without one,
        // it is hidden and null is passed. In both cases a notice dialog leaves its background
        // untouched.
        if (showTitleBar && requireView().findViewById<View>(R.id.statusView) != null) {
            //非全屏透明状态栏
            if (!mIsNoticeDialog) {
                requireView().findViewById<View>(R.id.statusView).setBackgroundResource(R.color.TRANSPARENT)
            }
        }else if(requireView().findViewById<View>(R.id.statusView) != null){
            //同步隐藏占位view
            if (!mIsNoticeDialog) {
                requireView().findViewById<View>(R.id.statusView).setBackgroundResource(R.color.TRANSPARENT)
            }
            requireView().findViewById<View>(R.id.statusView).visibility = View.GONE
        }
        // statusBarDarkFont(true, 0.2f) selects dark status bar icons.
        immersionBar.statusBarView(if (showTitleBar) requireView().findViewById<View>(R.id.statusView) else null).fitsSystemWindows(fitsSystemWindows).barColor("#ffffff")
            .statusBarColor(statusBarColor) //顶部状态栏颜色
            //单独设置Flyme部分手机导航栏图标深色,默认会取statusBarColor颜色的(对比Flyme和MIUI)
            .flymeOSStatusBarFontColor(R.color.color_333333)
            //需要设置这个才能修改状态栏字体颜色
            .statusBarDarkFont(true, 0.2f).init()
    }

    fun reloadView() {
        if (isWebViewInitialzed()) {
            // Example: calls at 0 ms and 500 ms. The second call is skipped but moves
            // mLastReloadTime to 500, so the next call must come after 1500 ms to reload.
            if ((System.currentTimeMillis() - mLastReloadTime) > 1000) {
                // The cookie for url is synced before loadUrl, so the request is made after the
                // sync.
                syncCookie(url)
                mWebView.loadUrl(url)
            }
            mLastReloadTime = System.currentTimeMillis()
        }
    }

    //监听登录状态变化，未登录时清除cookie
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 100)
    fun event(msg: MessageEvent) {
        // Only LOGIN_STATUS_CHANGE is handled, and cookies are cleared only when the user is no
        // longer logged in. Because the subscription is sticky, a sticky event posted earlier is
        // delivered when onInitView registers.
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                if (!LoginUtil.isLogin()) {
                    cleanCookie()
                }
            }
        }
    }

    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        //打开新页面
        val intent = Intent()
        // The link passes through fixWebLink and opens with noTitle true in PublicWebviewActivity.
        intent.putExtra("url", Constants.Cont.fixWebLink(url))
        intent.putExtra("noTitle", true)
        toActivityForResult(
            this@TransBarWebViewFragment, PublicWebviewActivity::class.java, intent,
            object : StartForResultManager.StartForResultCallback {
                override fun onActivityResult(code: Int, data: Intent?) {
                    // When that activity returns, the cookie for this fragment's own url is
                    // resynced, whatever the result code.
                    syncCookie(this@TransBarWebViewFragment.url)
                }
            })
        return false
    }
}
