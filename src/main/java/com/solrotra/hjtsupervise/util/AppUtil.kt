/*
 * Reads the running app's package name and version fields from PackageManager, and empties its
 * cache directories.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context

/**
 * 应用信息与缓存
 */
class AppUtil {
    companion object {

        /**
         * 清除内部及外部缓存目录下的所有文件
         */
        fun clearAllCache(context: Context?) {
            context ?: return
            // Only the children are deleted, so the cache directories themselves stay in place. A
            // null context returns without doing anything.
            context.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
            context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        }

        fun getPackageName(context: Context): String = context.packageName

        @Suppress("DEPRECATION")
        fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
