/*
 * Holds app upgrade details. Fields default to way 1, no forced update, version code 0 and null
 * text.
 */
package com.solrotra.hjtsupervise.domain

data class upgrade(
    var upgradeWay: Int = 1,
    /**是否强制升级*/
    var forceUpdate: Int = 0,
    var upgradeInfo: String? = null,
    /**版本名字：比如V1.2.3*/
    var versionName: String? = null,
    /** 版本号 **/
    var versionCode: Int = 0,
    /** app下载地址 **/
    var url: String? = null
)
