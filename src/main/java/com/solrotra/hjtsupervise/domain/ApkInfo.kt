/*
 * Carries app upgrade details; the property setters are renamed through JvmName so the
 * hand-written setters below can keep the plain names without a JVM signature clash.
 */
package com.solrotra.hjtsupervise.domain

/**
 * app版本信息
 */
 data class ApkInfo(
    /** 升级方式 */
    var upgradeWay: Int = 0,
    /** 升级版本 */
    @set:JvmName("setVersionCodeValue")
    var versionCode: String = "1",
    /** 升级内容 */
    var updateDetail: String? = null,
    /** 下载地址 */
    @set:JvmName("setUrlValue")
    var url: String? = null,
     @set:JvmName("setVersionNameValue")
     var versionName:String="",
     var forceUpdate:Boolean=false
) {
    fun setUrl(url: String?) { this.url = url }
    fun setVersionCode(versionCode: String) { this.versionCode = versionCode }
    /**
     * A null name is stored as an empty string, since the property is non-null.
     */
    fun setVersionName(versionName: String?) { this.versionName = versionName ?: "" }
}
