package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * 图片压缩与 Base64
 */
class ImageHandle {
    companion object {

        /**
         * JPEG 质量从 100 起每次降 10，直到不超过 maxKb（最低 10），返回压缩后的图片
         */
        fun encode(bitmap: Bitmap, maxKb: Int): Bitmap {
            val out = ByteArrayOutputStream()
            var quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            while (out.size() > maxKb * 1024 && quality > 10) {
                quality -= 10
                out.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            val bytes = out.toByteArray()
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        fun bitmapToBase64(bitmap: Bitmap): String {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }
    }
}
