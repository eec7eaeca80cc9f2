/*
 * Turns camera preview frames into image data. decodeToBitMap rotates an NV21 preview frame by 270
 * degrees, compresses it to JPEG and decodes that into a Bitmap. getPixelsBGR flattens a Bitmap
 * into a packed array of three bytes per pixel, in red, green, blue order. The two methods share
 * no state, and either can be called alone.
 */
package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import java.io.ByteArrayOutputStream
import unnamed.YUVImageUtil

class CameraBitmapUtil {
    companion object{

        /**
         * 将相机预览帧（先旋转270度）转换为Bitmap对象
         * @param data 相机预览帧数据
         * @param camera 相机对象
         * @return 转换后的Bitmap对象
         */
        fun decodeToBitMap(data: ByteArray?, camera: Camera?): Bitmap? {
            // A null frame or camera yields null before the camera parameters are read.
            if (data == null || camera == null) return null
            var out: ByteArrayOutputStream? = null
            try {
                val size = camera.parameters.previewSize
                // Rotating by 270 degrees swaps the frame's width and height.
                val rotateData = YUVImageUtil.rotateYUV420Degree270(data, size.width, size.height)

                // YuvImage gets size.height as its width, so a 640x480 preview is laid out 480
                // wide and 640 tall.
                val yuv = YuvImage(rotateData, ImageFormat.NV21, size.height, size.width, null)

                out = ByteArrayOutputStream()
                // The crop rect covers the whole rotated frame, and 80 is the JPEG quality passed
                // to the compressor.
                yuv.compressToJpeg(Rect(0, 0, size.height, size.width), 80, out)

                return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
            } catch (e: Exception) {
                // Any exception is printed, and control falls through to the final return null.
                e.printStackTrace()
            } finally {
                // The stream is closed on both the success path and the failure path.
                out?.close()
            }
            return null
        }


        fun getPixelsBGR(bmp: Bitmap): ByteArray? {
            // A recycled bitmap can no longer be read, so null is returned instead of pixels.
            if(bmp.isRecycled){
                return null
            }
            val width = bmp.width // 宽
            val height = bmp.height; // 高
            println("宽=" + width + "高=" + height);
            val byteCount = width * height * 3 // 每个像素3个字节
            val pixels = ByteArray(byteCount) // 保存所有像素的数组，宽×高×3
            var position = 0

            for (j in 0 until height) {
                for (i in 0 until width) {
                    // Rows run top to bottom and each row left to right, so pixel (i, j) lands at
                    // offset (j*width+i)*3. Alpha is dropped. For example, a 100x50 bitmap gives
                    // 15000 bytes.
                    val pixel = bmp.getPixel(i, j)
                    pixels[position] = Color.red(pixel).toByte()
                    pixels[position + 1] = Color.green(pixel).toByte()
                    pixels[position + 2] = Color.blue(pixel).toByte()
                    position = position +3
                }
            }
            return pixels
        }
    }
}
