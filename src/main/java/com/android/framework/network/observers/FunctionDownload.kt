/*
 * Saves a downloaded response body to a file for an RxJava pipeline and emits that file. When no
 * name or folder has been set, apply picks defaults, then copies the stream to disk. The
 * builder-style setters fileName, savePath and listener take effect only if called before apply.
 * Defaults chosen by apply are stored back in the fields, so a reused instance writes later
 * downloads to the same file. The copy runs on the calling thread, while progress reaches the
 * listener on the main thread through a Handler.
 */
package com.android.framework.network.observers

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.framework.network.FileMimeType
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import okhttp3.ResponseBody

class FunctionDownload : Function<ResponseBody, ObservableSource<File>> {

    private var fileName: String = ""
    private  var savePath: String = ""

    private var fileProgress: FileProgress? = null

    override fun apply(responseBody: ResponseBody): ObservableSource<File> {

        // 处理文件名称
        if(fileName.isEmpty()){
            // The default name is the current time in milliseconds. For example, 12345 becomes
            // 12345.png when the content type maps to the suffix png.
            fileName = Date().time.toString()
            var suffixName = FileMimeType.getFileSuffixName(
                responseBody.contentType().toString())

            // A null or empty suffix leaves the name without an extension.
            if(!suffixName.isNullOrEmpty()){
                 fileName = "$fileName.$suffixName"
            }
        }

        // 处理保存路径
        if(savePath.isEmpty()){
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            savePath = externalStorageDirectory.absolutePath
        }

        // saveFile runs eagerly here, so the whole download is written inside apply, before the
        // Observable is even created.
        return   Observable.just(saveFile(responseBody, savePath, fileName))
    }


    fun fileName(fileName: String): FunctionDownload {
        this.fileName = fileName
        return this
    }

    fun savePath(savePath: String): FunctionDownload {
        this.savePath = savePath
        return this
    }

    fun listener(progress: FileProgress): FunctionDownload {
        this.fileProgress = progress
        return this
    }


    private fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String): File {
        var progress = Progress()
        // OkHttp reports -1 here when the length is unknown.
        progress.totalSize = responseBody.contentLength()

        var inputStream: InputStream? = null
        val buf = ByteArray(4096)
        var outputStream: FileOutputStream? = null

        // Bound to the main looper so onProgress runs on the UI thread. fileProgress is read when
        // each message is handled, not when it is posted.
        val mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                fileProgress?.onProgress(msg.obj as Progress)
            }
        }

        val dir = File(destFileDir)
        val file = File(dir, destFileName)
        try {
            inputStream = responseBody.byteStream()

            // mkdirs creates every missing parent folder of the destination.
            if (!dir.exists()) {
                dir.mkdirs()
            }

            outputStream = FileOutputStream(file)

            while (true) {
                // read returns -1 at end of stream, which ends the loop through the else branch.
                val len = inputStream!!.read(buf)
                if (len > 0) {
                    outputStream.write(buf, 0, len)
                    // 把进度交给主线程回调
                    Progress.changeProgress(progress, len.toLong()) {
                        val message = Message.obtain()
                        message.obj = progress
                        mainHandler.sendMessage(message)
                    }
                } else {
                    break
                }
            }
            outputStream.flush()

            return file
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
