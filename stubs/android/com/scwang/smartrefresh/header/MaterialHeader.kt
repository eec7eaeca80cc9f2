// Stand-in for SmartRefreshLayout 1.x header MaterialHeader (not served by any reachable registry): only the members this app calls.
package com.scwang.smartrefresh.header

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Material 风格刷新头：刷新期间盖在内容顶部的白色圆形转圈（context 为 null 时抛 NullPointerException）
 */
class MaterialHeader(context: Context?) : FrameLayout(context!!) {
    init {
        val size = (40 * resources.displayMetrics.density).toInt()
        val padding = size / 5
        val spinner = ProgressBar(getContext())
        spinner.isIndeterminate = true
        spinner.setPadding(padding, padding, padding, padding)
        spinner.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        spinner.elevation = padding / 2f
        addView(spinner, LayoutParams(size, size, Gravity.CENTER_HORIZONTAL).apply { topMargin = padding * 2 })
    }
}
