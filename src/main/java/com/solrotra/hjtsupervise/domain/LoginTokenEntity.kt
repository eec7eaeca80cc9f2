package com.solrotra.hjtsupervise.domain

/**
 * 用户信息数据类
 */
data class LoginTokenEntity(
    val oldPlatformSessionId: String = "",
    val supSessionId: String = ""
)
