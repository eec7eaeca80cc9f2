// Stand-in for Luban 1.1.x (top.zibin.luban, not served by any reachable registry): only the members this app calls.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * 图片压缩：Luban.with(context).load(路径列表).get() 同步返回压缩后的文件（顺序与输入一致）。
 * 不超过 100KB 的文件或解不出图的文件原样返回；其余按长边采样、按 EXIF 转正，
 * 以 JPEG 质量 60 写到 cacheDir/luban_disk_cache。须在子线程调用。
 */
object Luban {
    private const val IGNORE_BY = 100 * 1024L
    private const val QUALITY = 60

    fun with(context: Context): Builder = Builder(context)

    class Builder internal constructor(private val context: Context) {
        private val mPaths = mutableListOf<String>()

        fun load(list: List<String>): Builder {
            mPaths.addAll(list)
            return this
        }

        fun get(): List<File> {
            val dir = File(context.cacheDir, "luban_disk_cache")
            dir.mkdirs()
            return mPaths.mapIndexed { index, path ->
                compress(File(path), File(dir, "${System.currentTimeMillis()}_$index.jpg"))
            }
        }

        private fun compress(source: File, target: File): File {
            if (source.length() <= IGNORE_BY) return source
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight) }
            var bitmap = BitmapFactory.decodeFile(source.path, options) ?: return source
            val degrees = rotation(source)
            if (degrees != 0) {
                val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (rotated !== bitmap) bitmap.recycle()
                bitmap = rotated
            }
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            return target
        }

        /** 长边不到 1664 不采样，不到 4990 取 2，不到 10240 取 4，再大则压到长边约 1280 */
        private fun sampleSize(width: Int, height: Int): Int {
            val longSide = max(width, height)
            return when {
                longSide < 1664 -> 1
                longSide < 4990 -> 2
                longSide < 10240 -> 4
                else -> longSide / 1280
            }
        }

        private fun rotation(file: File): Int = try {
            when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}
