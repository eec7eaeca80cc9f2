package com.solrotra.hjtsupervise.domain

/**
 * Every field has a default, so a no-argument constructor also exists.
 */
data class GjtMessageDeatilInfo(
        var CWR_TITLE:String = "",
        var CWR_SEND_UNIT:String="",
        var CWR_SEND_TIME:String="",
        var CWR_CONTENT:String="",
        var CWR_IS_RECEIPT:Int=0
)
