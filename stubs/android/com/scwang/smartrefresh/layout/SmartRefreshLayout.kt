// Stand-in for SmartRefreshLayout 1.x (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs

/**
 * 包裹一个内容子 View 的刷新布局：内容到顶后下拉、到底后上拉，松手时拉过阈值即进入刷新/加载状态并回调监听；
 * 刷新头盖在内容顶部、加载尾部盖在内容底部，直到 finishRefresh/finishLoadMore。
 */
class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), RefreshLayout {

    private var mEnableRefresh = true
    private var mEnableLoadMore = false
    private var mHeader: View? = null
    private var mFooter: View? = null
    private var mRefreshListener: OnRefreshListener? = null
    private var mLoadMoreListener: OnLoadMoreListener? = null

    /** 正在刷新 */
    var isRefreshing = false
        private set

    /** 正在加载更多 */
    var isLoading = false
        private set

    /** 已没有更多数据（由 finishLoadMore 设定），此时上拉不再加载 */
    var isNoMoreData = false
        private set

    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /** 内容被拉开这么远（手指移动的一半）松手才触发 */
    private val mTriggerDistance = 60 * resources.displayMetrics.density
    private var mDownX = 0f
    private var mDownY = 0f
    /** 1 下拉，-1 上拉，0 未拖动 */
    private var mDragDirection = 0

    /** 内容：头部、尾部以外的第一个子 View */
    private val content: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== mHeader && it !== mFooter }

    override fun setEnableRefresh(enabled: Boolean) {
        mEnableRefresh = enabled
    }

    override fun setEnableLoadMore(enabled: Boolean) {
        mEnableLoadMore = enabled
    }

    override fun setRefreshHeader(header: View) {
        mHeader?.let { removeView(it) }
        mHeader = header
        header.visibility = if (isRefreshing) VISIBLE else GONE
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    override fun setRefreshFooter(footer: View) {
        mFooter?.let { removeView(it) }
        mFooter = footer
        footer.visibility = if (isLoading) VISIBLE else GONE
        addView(footer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        mRefreshListener = listener
    }

    /**
     * Only stores the listener, so pull-up loading stays off until setEnableLoadMore(true) is
     * called; the library's 1.x layout also turns load more on when a listener is set, unless it
     * was set by hand.
     */
    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        mLoadMoreListener = listener
    }

    /**
     * 进入刷新状态并回调 OnRefreshListener（与下拉松手相同）；不可刷新或正在刷新/加载时返回 false
     */
    fun autoRefresh(): Boolean {
        if (!mEnableRefresh || isRefreshing || isLoading) return false
        isRefreshing = true
        mHeader?.visibility = VISIBLE
        // The listener runs at once, inside this call; the library's autoRefresh first animates
        // the header open and only then calls onRefresh.
        mRefreshListener?.onRefresh(this)
        return true
    }

    /**
     * 进入加载状态并回调 OnLoadMoreListener（与上拉松手相同）；不可加载、已无更多数据或正忙时返回 false
     */
    fun autoLoadMore(): Boolean {
        if (!mEnableLoadMore || isNoMoreData || isRefreshing || isLoading) return false
        isLoading = true
        mFooter?.visibility = VISIBLE
        mLoadMoreListener?.onLoadMore(this)
        return true
    }

    /** success 只影响带文字的头部，这里的 MaterialHeader 没有文字 */
    override fun finishRefresh(success: Boolean) {
        if (!isRefreshing) return
        isRefreshing = false
        mHeader?.visibility = GONE
    }

    override fun finishLoadMore(delayed: Int, success: Boolean, noMoreData: Boolean) {
        val finish = Runnable {
            isNoMoreData = noMoreData
            if (isLoading) {
                isLoading = false
                mFooter?.visibility = GONE
            }
        }
        if (delayed > 0) postDelayed(finish, delayed.toLong()) else finish.run()
    }

    /*-------------------------------------- 拖动手势 --------------------------------------*/

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mDownY = ev.y
                mDragDirection = 0
            }
            MotionEvent.ACTION_MOVE -> if (mDragDirection == 0) mDragDirection = dragDirection(ev)
        }
        return mDragDirection != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 没有子 View 接手按下事件时，由这里接着收后续的拖动
                mDownX = ev.x
                mDownY = ev.y
                mDragDirection = 0
                return mEnableRefresh || mEnableLoadMore
            }
            MotionEvent.ACTION_MOVE -> {
                if (mDragDirection == 0) mDragDirection = dragDirection(ev)
                if (mDragDirection != 0) {
                    // 阻尼：内容跟随手指一半的距离，最多拉开 1.5 倍阈值
                    val offset = (ev.y - mDownY) / 2
                    val max = mTriggerDistance * 1.5f
                    content?.translationY = if (mDragDirection > 0) offset.coerceIn(0f, max) else offset.coerceIn(-max, 0f)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulled = abs(content?.translationY ?: 0f) >= mTriggerDistance
                content?.animate()?.translationY(0f)?.start()
                if (ev.actionMasked == MotionEvent.ACTION_UP && pulled) {
                    // Loading starts only from a drag release or from autoLoadMore; by default the
                    // library also loads more on its own when the list is scrolled to its end.
                    if (mDragDirection > 0) autoRefresh() else autoLoadMore()
                }
                mDragDirection = 0
            }
        }
        return true
    }

    /** 竖向拖过 touchSlop 时判断方向：内容已到顶才能下拉刷新，已到底才能上拉加载 */
    private fun dragDirection(ev: MotionEvent): Int {
        if (isRefreshing || isLoading) return 0
        val dy = ev.y - mDownY
        if (abs(dy) <= mTouchSlop || abs(dy) <= abs(ev.x - mDownX)) return 0
        val view = content ?: return 0
        val x = mDownX - view.left
        val y = mDownY - view.top
        return when {
            dy > 0 && mEnableRefresh && !canScroll(view, -1, x, y) -> 1
            dy < 0 && mEnableLoadMore && !isNoMoreData && !canScroll(view, 1, x, y) -> -1
            else -> 0
        }
    }

    /** 按下点所在的 View 或它里面的 View 还能否朝 direction（-1 向上，1 向下）滚动 */
    private fun canScroll(view: View, direction: Int, x: Float, y: Float): Boolean {
        if (view.canScrollVertically(direction)) return true
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                val cx = x + view.scrollX - child.left
                val cy = y + view.scrollY - child.top
                if (child.visibility == VISIBLE && cx >= 0 && cy >= 0 && cx < child.width && cy < child.height
                    && canScroll(child, direction, cx, cy)) return true
            }
        }
        return false
    }
}
