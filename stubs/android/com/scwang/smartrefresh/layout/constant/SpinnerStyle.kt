// Stand-in for SmartRefreshLayout 1.x (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.layout.constant

import android.view.View

/**
 * 头部/尾部出现的方式
 */
enum class SpinnerStyle {
    /** 出现时由扁拉伸到满高 */
    Scale;

    internal fun reveal(view: View) {
        view.scaleY = 0f
        view.animate().scaleY(1f).start()
    }
}
