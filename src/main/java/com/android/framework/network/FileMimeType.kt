/*
 * Maps an HTTP Content-Type to a file extension through Android's MimeTypeMap.
 */
package com.android.framework.network

import android.webkit.MimeTypeMap

object FileMimeType {

    /**
     * 由 Content-Type（如 "image/jpeg; charset=utf-8"）得到文件后缀（如 "jpg"），未知时为 null
     */
    @JvmStatic
    fun getFileSuffixName(contentType: String): String? {
        // Trims and lowercases, so " Image/PNG " becomes "image/png".
        val mimeType = contentType.substringBefore(';').trim().lowercase()
        if (mimeType.isEmpty()) return null
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }
}
