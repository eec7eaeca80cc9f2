// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any reachable registry; an outside update service): only the members this app calls.
package com.baidu.autoupdatesdk

import android.content.Context

/**
 * 百度的外部更新服务不可用：检查更新总是立即回调“无更新”（两个参数都为 null）
 */
object BDAutoUpdateSDK {
    fun cpUpdateCheck(context: Context, callback: CPCheckUpdateCallback) {
        callback.onCheckUpdateCallback(null, null)
    }
}
