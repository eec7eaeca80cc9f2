/*
 * Mutable byte counters for one transfer, advanced through changeProgress.
 */
package com.android.framework.network

/**
 * 文件传输进度
 */
class Progress {
    // 总大小，未知时为 -1
    var totalSize: Long = 0

    // 已传输大小
    var currentSize: Long = 0

    companion object {
        /**
         * 累加已传输的字节数，再执行 onChanged（通知界面）
         */
        @JvmStatic
        fun changeProgress(progress: Progress, bytes: Long, onChanged: () -> Unit) {
            // Adds rather than sets, so bytes is the chunk just moved, not a running total.
            progress.currentSize += bytes
            onChanged()
        }
    }
}
