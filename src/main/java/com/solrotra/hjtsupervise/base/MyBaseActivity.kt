/*
 * Base activity that gives subclasses a lazily built empty-state view, SmartRefreshLayout wiring,
 * one reusable loading dialog and guarded EventBus registration. Refresh and load-more callbacks
 * clear iSshowLoadingDialog so showLoadingDialog stays silent during gestures, and finishRefresh
 * sets it back. Fragments send their dialog requests up through setFragmentLoadingDialogListener,
 * so this one dialog serves the whole screen. It also locks portrait, copies network state into a
 * shared constant and reports resume and pause to analytics.
 */
package com.solrotra.hjtsupervise.base

import android.content.pm.ActivityInfo
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.android.framework.base.BaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.solrotra.hjtsupervise.widget.dialog.LoadingDialog
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 *
 * @Description:        自定义Activity基类
 */
abstract class MyBaseActivity : BaseActivity(), IBaseEmptyView {
    private var mRefreshLayout: SmartRefreshLayout? = null
    /**
     * Gate for showLoadingDialog; it is false between a refresh or load-more gesture and the next
     * finishRefresh.
     */
    private var iSshowLoadingDialog = true
    var mEmptyView: EmptyPromptView? = null
    var isRegisterEventBus = false
    private var mLoadingDialog: LoadingDialog? = null

    override fun initTheme() {
        //主题颜色 (每个模块都不一样，如果该类不是公共顶层开发，请在相应的模块开发内）
    }

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        //判断View的状态，如果当前activity有在运行再显示view
        if (mEmptyView == null && !isFinishing) {
            mEmptyView = EmptyPromptView(this)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    /**
     * 初始化刷新控件：
     * @param view 从布局文件中拿到的控件对象
     * @param enableLoadMore 是否可加载更多
     * @param enableRefresh  是否可下拉刷新
     */
    fun initRefreshLayout(
        view: SmartRefreshLayout,
        enableLoadMore: Boolean = false,
        enableRefresh: Boolean = true
    ): SmartRefreshLayout? {
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        // Header, footer and their listeners are installed only for the directions that are
        // enabled.
        if (enableRefresh) setRefreshHeader()
        if (enableLoadMore) setRefreshFooter()
        return mRefreshLayout
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(this))
        mRefreshLayout?.setOnRefreshListener {
            onRefresh()
        }
    }


    private fun setRefreshFooter() {
        mRefreshLayout?.setRefreshFooter(BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@MyBaseActivity.onLoadMore()
            }
        })
    }

    /**
     * 这样设置，下拉刷新的时候不会弹出进度条，提升用户体验
     */
    protected open fun onRefresh() {
        // Overrides should call super, otherwise the flag stays true and the loading dialog
        // appears over the refresh spinner.
        iSshowLoadingDialog = false
    }

    /**
     * 这样设置，上拉加载更多的时候不会弹出进度条，提升用户体验
     */
    protected open fun onLoadMore() {
        iSshowLoadingDialog = false
    }

    /**
     * 结束刷新
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        iSshowLoadingDialog = true
        // Both endings run whichever action was active, and delayed applies only to load-more:
        // finishRefresh(500, noMoreData = true) ends the refresh at once and load-more after 500
        // ms with no more data.
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }


    fun showLoadingDialog() {
        //加载框为空时先创建
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(this)
        // The dialog is still created when finishing or the flag blocks showing, so it is ready
        // for the next call.
        if (!isFinishing && iSshowLoadingDialog) {
            mLoadingDialog?.show()
        }
    }

    fun dismissLoadingDialog() {
        // Repeated calls, or calls before any show, do nothing.
        if (mLoadingDialog?.isShowing() == true && !isFinishing) {
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * MyBaseFragment注册回调方法，实现fragment的加载框回调
     */
    fun setFragmentLoadingDialogListener(fragment: MyBaseFragment): MyBaseFragment {
        // Routes the fragment's requests to this activity's dialog; a show passes the fragment's
        // own flag first, then this activity's iSshowLoadingDialog.
        fragment.setmOnLoadingDialogListener(object : OnLoadingDialogListener {
            override fun showLoadingDialog() {
                this@MyBaseActivity.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseActivity.dismissLoadingDialog()
            }
        })
        return fragment
    }

    //InnerFragment监听实现方法，实现InnerFragmenti调用加载框方法回调
    fun setFragmentLoadingDialogListener(fragment: BaseInnerFragment): BaseInnerFragment {
        // Inner fragments registered here call straight into this activity, skipping any
        // MyBaseFragment flag.
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {
            override fun showLoadingDialog() {
                this@MyBaseActivity.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseActivity.dismissLoadingDialog()
            }
        })
        return fragment
    }


    /**
     * 强制屏幕只为竖屏
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onNetworkStatusChange(networkInfo: NetworkInfo?) {
        super.onNetworkStatusChange(networkInfo)
        // Updates the shared Constants flag; a null NetworkInfo counts as no network.
        if (networkInfo == null)
            Constants.NET_WORK_STATUS_ABLE = false
        else
            Constants.NET_WORK_STATUS_ABLE = networkInfo.isAvailable
    }

    override fun dissmissEmptyView() {
        // Hides rather than removes, so a later showEmptyView reuses the same view.
        if (mEmptyView != null && !isFinishing) mEmptyView?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        //友盟统计
        MobclickAgent.onPause(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing here means subclasses that call registerEventBus need no matching call of
        // their own.
        unregisterEventBus()
        // A loading dialog still showing is dismissed, so its window does not outlive the activity.
        if (mLoadingDialog?.isShowing() == true) {
            mLoadingDialog?.dismiss()
        }

    }

    fun registerEventBus() {
        if (!isRegisterEventBus) {
            // EventBus throws if a subscriber registers twice or has no @Subscribe methods, so
            // subclasses calling this must declare at least one.
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    fun unregisterEventBus() {
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }

}
