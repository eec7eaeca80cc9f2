/*
 * Resolves the directory where files are saved. A null context falls back to App.app.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import com.solrotra.hjtsupervise.App

/**
 * 文件保存目录
 */
class CopyFileUtile {
    companion object {

        /**
         * 应用的外部文件目录（不可用时为内部文件目录），无需存储权限
         */
        fun getSDPath(context: Context?): String {
            val ctx = context ?: App.app
            return (ctx.getExternalFilesDir(null) ?: ctx.filesDir).absolutePath
        }
    }
}
