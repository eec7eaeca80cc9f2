/*
 * Turns Uris into readable file paths, copying content Uris into the cache directory. It also has
 * small helpers for file names, MIME types, existence checks and deletion. getRealFilePathFromUri
 * only delegates to getFilePath.
 */
package com.solrotra.hjtsupervise.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * 文件工具
 */
class FileUtil {
    companion object {

        /**
         * Uri 对应的可读文件路径，见 getFilePath
         */
        fun getRealFilePathFromUri(context: Context?, uri: Uri): String = getFilePath(context, uri)

        /**
         * file 类型直接取路径；content 类型把内容复制到缓存目录（沿用原文件名）后返回该路径。取不到时返回 ""
         */
        fun getFilePath(context: Context?, uri: Uri): String {
            // A Uri with no scheme is treated as a plain file path.
            if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
                return uri.path ?: ""
            }
            // Schemes other than file and content, such as http, return an empty string. A content
            // Uri with no context does the same.
            if (context == null || uri.scheme != ContentResolver.SCHEME_CONTENT) {
                return ""
            }
            val resolver = context.contentResolver
            // This is the fallback name when the provider gives no display name. File(...).name
            // strips any directory part from the provider's name.
            var name = "file"
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) {
                    name = File(it.getString(0)).name.ifEmpty { name }
                }
            }
            // The copy overwrites any earlier cache file of the same name, so two Uris with the
            // same display name end up at one path.
            val file = File(context.cacheDir, name)
            // The target file is only created once the stream opens. A failed open returns ""
            // without leaving an empty file.
            val input = resolver.openInputStream(uri) ?: return ""
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            return file.absolutePath
        }

        fun isFileExist(path: String): Boolean = File(path).exists()

        fun fileIsExists(path: String): Boolean = File(path).exists()

        /**
         * 路径或链接最后一段（去掉 ? 之后的参数），如 http://a/b/c.pdf?x=1 得 c.pdf
         */
        fun getFileName(path: String): String = path.substringBefore('?').substringAfterLast('/')

        /**
         * 按扩展名取 MIME 类型，未知时为任意类型
         */
        fun getMIMEType(ext: String?): String =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext?.lowercase() ?: "") ?: "*/*"

        fun deleteFile(path: String) {
            File(path).delete()
        }
    }
}
