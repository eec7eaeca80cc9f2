/*
 * Returns the screen width and height in pixels from the given context's display metrics, through
 * one shared instance.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context

/**
 * 屏幕宽高（像素）
 */
class AppWidthHeightUtil private constructor() {

    companion object {
        private val INSTANCE = AppWidthHeightUtil()

        fun getInstance(): AppWidthHeightUtil = INSTANCE
    }

    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
