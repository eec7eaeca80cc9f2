/*
 * Renders a WebView Picture into a bitmap, saves bitmaps to the system gallery, and loads
 * downsampled images from files.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Picture
import android.provider.MediaStore
import com.solrotra.hjtsupervise.App

/**
 * 截图与图片读取
 */
class PictureUtil {
    companion object {

        /**
         * 把网页的 Picture 画到同样大小的 Bitmap 上
         */
        fun captureWebView(picture: Picture): Bitmap {
            // Both sizes are raised to at least 1 because createBitmap rejects a zero width or
            // height, as for an empty page.
            val bitmap = Bitmap.createBitmap(picture.width.coerceAtLeast(1), picture.height.coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888)
            picture.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * 以 name 为标题存入系统相册
         */
        @Suppress("DEPRECATION")
        fun saveBitmap(context: Context?, bitmap: Bitmap, name: String) {
            // A null context uses App.app's content resolver.
            MediaStore.Images.Media.insertImage((context ?: App.app).contentResolver, bitmap, name, null)
        }

        /**
         * 按 480x800 以内的尺寸采样读取图片
         */
        fun getSmallBitmap(path: String): Bitmap {
            val options = BitmapFactory.Options()
            // This first decode reads only the image dimensions into options and allocates no
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            var sampleSize = 1
            // The sample size doubles while both halved sides still reach 480x800. For example,
            // 3000x4000 gives sample size 4 (750x1000), because 8 would make the width 375.
            while (options.outWidth / (sampleSize * 2) >= 480 && options.outHeight / (sampleSize * 2) >= 800) {
                sampleSize *= 2
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }
    }
}
