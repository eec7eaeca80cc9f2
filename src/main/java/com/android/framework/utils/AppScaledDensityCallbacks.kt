/*
 * On a configuration change with a positive font scale, copies the application's current scaled
 * density into Density.appScaledDensity. It receives callbacks only once registered as
 * ComponentCallbacks.
 */
package com.android.framework.utils

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.util.DisplayMetrics

/**
 * 实现App内设置字体大小后，重新获取Density值
 */
class AppScaledDensityCallbacks internal constructor(private val application: Application) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale > 0) {
            val metrics: DisplayMetrics = application.getResources().getDisplayMetrics()
            Density.appScaledDensity = metrics.scaledDensity
        }
    }

    override fun onLowMemory() {}
}
