package com.solrotra.hjtsupervise.base

import android.view.View
import android.view.ViewGroup
import com.android.framework.base.BaseFragment
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus

/**
 * 内嵌在 Activity / MyBaseFragment 中的列表 Fragment 基类：下拉刷新、加载更多、加载框、空页面、EventBus
 */
abstract class BaseInnerFragment : BaseFragment(), IBaseEmptyView {
    private var isRegisterEventBus = false
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mOnLoadingDialogListener: OnLoadingDialogListener? = null
    private var mEmptyView: EmptyPromptView? = null

    // 刷新 / 加载更多时不弹加载框
    protected var iSshowLoadingDialog = true

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        val activity = getActivity()
        if (mEmptyView == null && activity != null && !activity.isFinishing) {
            mEmptyView = EmptyPromptView(activity)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    override fun dissmissEmptyView() {
        val activity = getActivity()
        if (activity != null && !activity.isFinishing) {
            mEmptyView?.visibility = View.GONE
        }
    }

    /**
     * 初始化刷新控件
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
        if (enableRefresh) setRefreshHeader()
        if (enableLoadMore) setRefreshFooter()
        return mRefreshLayout
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                this@BaseInnerFragment.onRefresh()
            }
        })
    }

    private fun setRefreshFooter() {
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(requireActivity()).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                this@BaseInnerFragment.onLoadMore()
            }
        })
    }

    /**
     * 下拉刷新时不弹加载框
     */
    protected open fun onRefresh() {
        iSshowLoadingDialog = false
    }

    /**
     * 上拉加载更多时不弹加载框
     */
    protected open fun onLoadMore() {
        iSshowLoadingDialog = false
    }

    /**
     * 结束刷新和加载更多
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        iSshowLoadingDialog = true
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    // 宿主注册的加载框回调（MyBaseActivity / MyBaseFragment.setFragmentLoadingDialogListener）
    fun setOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        mOnLoadingDialogListener = listener
    }

    fun showLoadingDialog() {
        if (iSshowLoadingDialog)
            mOnLoadingDialogListener?.showLoadingDialog()
    }

    open fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    fun registerEventBus() {
        if (!isRegisterEventBus) {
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

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
