/*
 * Sign-off record with public fields and three string getters.
 */
package com.solrotra.hjtsupervise.domain

/**
 * 消息签收记录
 */
class GjtMessageDeal {
    @JvmField var CWR_USER_NAME: String? = null
    @JvmField var CWR_CONFIRM_TIME: String? = null
    @JvmField var CWR_OPINION: String? = null
    @JvmField var CWR_IS_READ: Int = 0
    @JvmField var CWR_STATUS: Int = 0

    fun getCWR_USER_NAME() = CWR_USER_NAME
    fun getCWR_CONFIRM_TIME() = CWR_CONFIRM_TIME
    fun getCWR_OPINION() = CWR_OPINION
}
