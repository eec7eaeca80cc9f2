/*
 * View helpers for visibility, the top margin and number formatting.
 */
package com.android.framework.extension

import android.view.View
import android.view.ViewGroup
import java.text.DecimalFormat

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 上边距（布局参数不是 MarginLayoutParams 时为 0）
 */
fun View.getTopMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

fun View.setTopMargin(margin: Int) {
    // Does nothing when the parameters carry no margins; assigning layoutParams back makes the
    // view lay out again.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

/**
 * 按 DecimalFormat 的格式输出，如 ",###"、"0.0"
 */
fun Double.toFormat(pattern: String): String = DecimalFormat(pattern).format(this)
