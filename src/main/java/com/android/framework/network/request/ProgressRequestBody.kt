/*
 * Wraps a RequestBody so upload progress reaches a FileProgress listener on the main thread. The
 * type comes from the wrapped body, and so does the length, which falls back to -1 if the wrapped
 * body throws. writeTo routes the wrapped body's output through a CountingSink. Each chunk written
 * passes its byte count to Progress.changeProgress, which may post the shared Progress object to
 * the main-thread handler.
 */
package com.android.framework.network.request

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class ProgressRequestBody constructor(private val requestBody: RequestBody) : RequestBody() {
    var fileProgress: FileProgress? = null

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    fun listener(fileProgress: FileProgress): ProgressRequestBody {
        this.fileProgress = fileProgress
        return this
    }

    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            fileProgress?.onProgress(msg.obj as Progress)
        }
    }

    override fun contentLength(): Long {
        try {
            return requestBody.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // -1 tells OkHttp the length is unknown.
        return -1
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // A fresh CountingSink per writeTo call, so a repeated write counts from zero again.
        val progressSink = Okio.buffer(CountingSink(sink))
        requestBody.writeTo(progressSink)
        // Flushing pushes bytes still held in the buffer to OkHttp's sink before writeTo returns.
        progressSink.flush()
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        var progress: Progress? = null

        init {
            progress = Progress()
            // Uses the outer body's contentLength, so it may be -1.
            progress!!.totalSize = contentLength()
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)

            // 把进度交给主线程回调
            Progress.changeProgress(progress!!, byteCount) {
                val message = Message.obtain()
                message.obj = progress
                handler.sendMessage(message)
            }
        }
    }
}
