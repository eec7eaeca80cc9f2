// Stand-in for SmartRefreshLayout 1.x (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.layout.api

import android.view.View

/**
 * 刷新布局的接口，监听回调里拿到的就是它
 */
interface RefreshLayout {
    fun setEnableRefresh(enabled: Boolean)

    fun setEnableLoadMore(enabled: Boolean)

    fun setRefreshHeader(header: View)

    fun setRefreshFooter(footer: View)

    /** 结束刷新，头部收起 */
    fun finishRefresh(success: Boolean)

    /**
     * 结束加载更多（delayed 毫秒后），并记下是否已没有更多数据；没有更多数据时不再触发加载更多
     */
    fun finishLoadMore(delayed: Int, success: Boolean, noMoreData: Boolean)
}
