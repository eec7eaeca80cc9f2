// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any reachable registry; an outside update service): only the members this app calls.
package com.baidu.autoupdatesdk

/** 检查更新的结果；没有新版本时两个参数都为 null */
interface CPCheckUpdateCallback {
    fun onCheckUpdateCallback(appUpdateInfo: AppUpdateInfo?, appUpdateInfoForInstall: AppUpdateInfoForInstall?)
}
