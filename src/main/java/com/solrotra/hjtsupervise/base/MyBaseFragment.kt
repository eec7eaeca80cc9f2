/*
 * Base fragment with the same empty-state and refresh wiring as MyBaseActivity, but it owns no
 * dialog: showLoadingDialog and dismissLoadingDialog forward to a listener that a host activity or
 * parent fragment installs. iSshowLoadingDialog is cleared by refresh and load-more callbacks and
 * restored by finishRefresh, and it gates only show requests. Child fragments can be chained
 * through setFragmentLoadingDialogListener, and EventBus registration is guarded by a private
 * flag.
 */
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
 *
 * @Description:    对fragment的抽出封装
 */
abstract class MyBaseFragment : BaseFragment(), IBaseEmptyView {
     /**
      * Private here, unlike the activity's public flag; only the two EventBus methods below change
      * it.
      */
     private var isRegisterEventBus = false
    private var mRefreshLayout: SmartRefreshLayout? = null
    /**
     * Null until a host sets it; until then show and dismiss requests do nothing.
     */
    private var mOnLoadingDialogListener: OnLoadingDialogListener? = null
    private var mEmptyView: EmptyPromptView? = null


    /*--------------------------------下拉刷新与上拉加载更多的封装----------------------------------*/
    protected var iSshowLoadingDialog = true
    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
         val activity = getActivity()
        // Needs an attached activity; when detached, the current view, possibly null, is returned
        // and nothing is created. The view is added only to the first ViewGroup given.
        if (mEmptyView == null && activity != null) {
            if (!activity.isFinishing) {
                mEmptyView = EmptyPromptView(activity)
                view.addView(mEmptyView)
            }
        }
        return mEmptyView
    }

    /**
     * 初始化刷新控件：这里的配置是是否开去刷新功能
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
            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@MyBaseFragment.onRefresh()
            }
        })
    }

    private fun setRefreshFooter() {
        // activity!! throws when the fragment is detached, so enabling load-more requires calling
        // initRefreshLayout while attached.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@MyBaseFragment.onLoadMore()
            }
        })
    }

    /**
     * 这样设置，下拉刷新的时候不会弹出进度条，提升用户体验
     */
    protected open fun onRefresh() {
        // Overrides should call super or the loading dialog will pop up during pull-to-refresh.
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
        // Example: finishRefresh(success = false) ends both refresh and load-more as failed at
        // once and reopens show requests.
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }


    //MyBaseFragment注册回调方法
    fun setmOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        mOnLoadingDialogListener = listener
    }

    /**
     * 展示加载框
     */
    fun showLoadingDialog() {
        // When the listener comes from MyBaseActivity, that activity's flag is checked as well, so
        // both must be true for a dialog.
        if (iSshowLoadingDialog)
            mOnLoadingDialogListener?.showLoadingDialog()
    }

    /**
     * 隐藏加载框
     */
    open fun dismissLoadingDialog() {
        // Not gated by the flag, so a dialog opened before a refresh can still be closed.
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    //InnerFragment监听实现方法
    fun setFragmentLoadingDialogListener(fragment: BaseInnerFragment): BaseInnerFragment {
        // Chains the inner fragment through this fragment: its show requests pass this flag, then
        // go on to whatever listener this fragment holds.
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {
            override fun showLoadingDialog() {
                this@MyBaseFragment.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseFragment.dismissLoadingDialog()
            }
        })
        return fragment
    }

    override fun dissmissEmptyView() {
        val activity = getActivity()

        // Hides only while an activity is attached and running; a detached fragment leaves the
        // view as it is.
        if (activity != null && !activity.isFinishing) {
            if (mEmptyView != null) mEmptyView?.visibility = View.GONE
        }
    }

    /**
     * 需要和EventBus配合使用
     * 需要回调的地方要先注册，在接收事件的方法前要增加@Subscribe注解,使用@Subscribe注解的方法括号内可传递ThreadMode
     * ThreadMode参数解释：
     * POSTING (默认)          如果使用事件处理函数指定了线程模式为POSTING，那么该事件在哪个线程发布出来的，事件处理函数就会在这个线程中运行，也就是说发布事件和接收事件在同一个线程。在线程模式为POSTING的事件处理函数中尽量避免执行耗时操作，因为它会阻塞事件的传递，甚至有可能会引起ANR。
     * MAIN                   如果使用事件处理函数指定了线程模式为MAIN，那么不管事件在哪个线程中发布，该事件处理函数都会在UI线程中执行。在onEvent方法中不能执行耗时操作，否则有可能会引起ANR。
     * BACKGROUND             如果使用事件处理函数指定了线程模式为BACKGROUND，如果事件是在UI线程中发布出来的，那么onEvent函数就会在新的线程中运行，如果事件本来就是子线程中发布出来的，那么onEvent函数直接在该子线程中执行。
     * ASYNC                  使用这个模式的函数应该轻量级。避免使用它执行繁重操作，导致主线程卡顿。这个模式主要用于发送消息到别的线程。EventBus使用线程池高效的重用已经完成的事件通知的线程。
     * 5 粘性事件
     *      除了上面普通的事件之外，EventBus还支持发送粘性事件
     *      粘性事件的定义是  始终处于最新发送的这个event状态
     *        订阅者就可以接收到事件了
     *      使用粘性事件的好处主要就是发送的事件可以持有了，保持了跟踪
     *      即不管什么时候发送的事件，都会发送到注册这个事件的观察者上
     *      粘性事件的实现：
     *      1.发送事件
     *         EventBus.getDefault().postSticky( new MessageEvent());——发送粘性事件和发送普通事件的逻辑相同
     *         如果发送一个消息，有的订阅者来不及订阅，那么就会错过这个消息事件，这时候发送粘性事件，就必然会存在这一条信息
     *          也就是必须如果想接收的事件不能错过，那么就必须使用粘性事件
     *      2.订阅事件
     *         @Subscribe( sticky = true , threadMode =  ThreadMode.MAIN)
     *      3.取消注册（与普通事件一样）
     */
    fun registerEventBus() {
        // The guard avoids the exception EventBus throws on double registration.
        if (!isRegisterEventBus) {
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    /**
     * Nothing in this class calls this, unlike MyBaseActivity.onDestroy, so subclasses that
     * register must unregister themselves.
     */
    fun unregisterEventBus() {
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }

}
