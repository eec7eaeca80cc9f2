package com.android.framework.utils

/**
 * 屏幕密度值
 */
object Density {

    // App内设置字体大小后的 scaledDensity（AppScaledDensityCallbacks 更新）
    @JvmStatic
    var appScaledDensity: Float = 0f
}
