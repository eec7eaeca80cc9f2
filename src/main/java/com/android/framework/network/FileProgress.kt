/*
 * Callback that receives a Progress each time the transferred bytes are counted.
 */
package com.android.framework.network

/**
 * 文件上传 / 下载进度回调（主线程）
 */
interface FileProgress {
    fun onProgress(progress: Progress)
}
