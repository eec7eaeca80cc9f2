package com.solrotra.hjtsupervise.domain

/**
 * app版本信息
 */
 data class ApkInfo(
    /** 升级方式 */
    var upgradeWay: Int = 0,
    /** 升级版本 */
    var versionCode: String = "1",
    /** 升级内容 */
    var updateDetail: String? = null,
    /** 下载地址 */
    var url: String? = null,
     var versionName:String="",
     var forceUpdate:Boolean=false
)
