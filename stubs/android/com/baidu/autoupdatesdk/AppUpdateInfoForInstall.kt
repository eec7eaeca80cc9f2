// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any reachable registry; an outside update service): only the members this app calls.
package com.baidu.autoupdatesdk

/** 已下载好、可直接安装的新版本；本应用不读它的内容 */
class AppUpdateInfoForInstall
