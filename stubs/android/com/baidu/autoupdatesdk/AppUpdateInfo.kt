// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any reachable registry; an outside update service): only the members this app calls.
package com.baidu.autoupdatesdk

/** 服务端给出的新版本信息 */
class AppUpdateInfo(
    val appVersionCode: Int,
    val appVersionName: String,
    val appUrl: String?,
    val appChangeLog: String?
)
