// Stand-in for SmartRefreshLayout 1.x footer BallPulseFooter (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 球脉冲加载尾部：加载更多期间盖在内容底部的小转圈
 */
class BallPulseFooter(context: Context) : FrameLayout(context) {
    private var mSpinnerStyle: SpinnerStyle? = null

    init {
        minimumHeight = (60 * resources.displayMetrics.density).toInt()
        // A small ProgressBar spins here, where the library's footer draws pulsing balls.
        addView(ProgressBar(context, null, android.R.attr.progressBarStyleSmall),
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setSpinnerStyle(style: SpinnerStyle): BallPulseFooter {
        mSpinnerStyle = style
        return this
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) mSpinnerStyle?.reveal(this)
    }
}
