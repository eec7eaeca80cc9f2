/*
 * Wraps a local file as a multipart form body with a single part, for uploading.
 */
package com.android.framework.network

import android.webkit.MimeTypeMap
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object UploadUtils {

    /**
     * 单文件上传的请求体：multipart/form-data，文件放在表单字段 "file"
     */
    @JvmStatic
    fun buildRequestBody(filePath: String): RequestBody {
        val file = File(filePath)
        // The type comes from the lowercased extension, so "a.JPG" is looked up as "jpg"; an
        // unknown extension falls back to application/octet-stream.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            ?: "application/octet-stream"
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(mimeType), file))
            .build()
    }
}
