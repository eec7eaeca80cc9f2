/*
 * Holds a message's title, sending unit, send time, content and integer receipt flag; text fields
 * default to empty and the flag to zero.
 */
package com.solrotra.hjtsupervise.domain

data class GjtMessageDeatilInfo(
        @get:JvmName("cwrTitle")
        var CWR_TITLE:String = "",
        @get:JvmName("cwrSendUnit")
        var CWR_SEND_UNIT:String="",
        @get:JvmName("cwrSendTime")
        var CWR_SEND_TIME:String="",
        @get:JvmName("cwrContent")
        var CWR_CONTENT:String="",
        @get:JvmName("cwrIsReceipt")
        var CWR_IS_RECEIPT:Int=0
) {
        /**
         * These hand-written upper-case getters compile only because the JvmName annotations above
         * give the generated getters other JVM names.
         */
        fun getCWR_TITLE() = CWR_TITLE
        fun getCWR_SEND_UNIT() = CWR_SEND_UNIT
        fun getCWR_SEND_TIME() = CWR_SEND_TIME
        fun getCWR_CONTENT() = CWR_CONTENT
        fun getCWR_IS_RECEIPT() = CWR_IS_RECEIPT
}
