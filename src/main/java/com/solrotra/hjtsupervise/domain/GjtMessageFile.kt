/*
 * Describes one message attachment by name, type, path and size, plus isDown, downStatus and
 * progress values that the setters below change; every field except size has a default.
 */
package com.solrotra.hjtsupervise.domain

data class GjtMessageFile(
        @get:JvmName("cwrEnclosureName")
        var CWR_ENCLOSURE_NAME:String="",
        @get:JvmName("cwrFileType")
        var CWR_FILE_TYPE:String="",
        @get:JvmName("cwrFilePath")
        var CWR_FILE_PATH:String="",
        var CWR_FILE_SIZE:Double,
        @get:JvmName("isDownValue") @set:JvmName("setDownValue")
        var isDown:Boolean=false,
        @set:JvmName("setDownStatusValue")
        var downStatus:Int=0,
        @set:JvmName("setProgressValue")
        var progress:Int=0
) {
        fun getCWR_ENCLOSURE_NAME() = CWR_ENCLOSURE_NAME
        fun getCWR_FILE_TYPE() = CWR_FILE_TYPE
        fun getCWR_FILE_PATH() = CWR_FILE_PATH
        /**
         * These accessors would share JVM signatures with the generated ones, so the annotations
         * above rename those instead.
         */
        fun isDown() = isDown
        fun setDown(down: Boolean) { isDown = down }
        fun setDownStatus(status: Int) { downStatus = status }
        fun setProgress(p: Int) { progress = p }
}
