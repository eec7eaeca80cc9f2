// Stand-in for SmartRefreshLayout 1.x footer ClassicsFooter (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 经典加载尾部：加载更多期间盖在内容底部的“转圈 + 正在加载...”
 */
class ClassicsFooter(context: Context) : LinearLayout(context) {
    private var mSpinnerStyle: SpinnerStyle? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        minimumHeight = (60 * resources.displayMetrics.density).toInt()
        addView(ProgressBar(context, null, android.R.attr.progressBarStyleSmall))
        addView(TextView(context).apply {
            // The text is fixed; the library's footer changes its text with the state, including a
            // no-more-data message.
            text = "正在加载..."
            setTextColor(Color.GRAY)
            setPadding((10 * resources.displayMetrics.density).toInt(), 0, 0, 0)
        })
    }

    fun setSpinnerStyle(style: SpinnerStyle): ClassicsFooter {
        mSpinnerStyle = style
        return this
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) mSpinnerStyle?.reveal(this)
    }
}
