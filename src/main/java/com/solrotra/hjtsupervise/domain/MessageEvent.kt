package com.solrotra.hjtsupervise.domain

/**
 * 消息传递封装类
 */
data class MessageEvent(
    /**消息编号*/
    var code: Int,
    var message: String = "",
    var data: Any? = null
)
