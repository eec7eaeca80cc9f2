/*
 * Compresses bitmaps to JPEG under a size limit and Base64-encodes them. The compressed bytes are
 * cached per result bitmap, so encode followed by bitmapToBase64 sends exactly the bytes that met
 * the limit.
 */
package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.WeakHashMap

/**
 * 图片压缩与 Base64
 */
class ImageHandle {
    companion object {
        // encode 压缩出的 JPEG 数据：bitmapToBase64 原样使用，不再按质量 100 重新压缩
        private val encoded = WeakHashMap<Bitmap, ByteArray>()

        /**
         * JPEG 质量从 100 起每次降 10，直到不超过 maxKb（最低 10），返回压缩后的图片
         */
        fun encode(bitmap: Bitmap, maxKb: Int): Bitmap {
            val out = ByteArrayOutputStream()
            var quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Example: with maxKb 200 and 350 KB at quality 100, the loop tries 90, 80 and so on
            // until the output is at most 204800 bytes. At quality 10 it stops even if the output
            // is still too large.
            while (out.size() > maxKb * 1024 && quality > 10) {
                quality -= 10
                out.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            val bytes = out.toByteArray()
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size).also { encoded[it] = bytes }
        }

        fun bitmapToBase64(bitmap: Bitmap): String {
            // A bitmap not produced by encode, or whose weak-key entry has been collected, is
            // compressed again at quality 100.
            val bytes = encoded[bitmap] ?: ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }
}
