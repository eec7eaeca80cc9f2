/*
 * Returns the screen height in pixels from the context's display metrics.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context

/**
 * 手机屏幕信息
 */
class PhoneUtil {
    companion object {
        fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    }
}
