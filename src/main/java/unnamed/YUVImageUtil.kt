/*
 * Rotates an NV21 frame into a new array, keeping the layout of a Y plane followed by interleaved
 * chroma.
 */
package unnamed

/**
 * NV21 图像旋转
 */
object YUVImageUtil {

    /**
     * NV21 数据顺时针旋转 270 度（逆时针 90 度），结果宽高互换：宽为 height，高为 width
     */
    @JvmStatic
    fun rotateYUV420Degree270(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val frameSize = imageWidth * imageHeight
        // NV21 holds width*height luma bytes plus half as many chroma bytes, so a 4x2 frame gives
        // 8 + 4 = 12.
        val yuv = ByteArray(frameSize * 3 / 2)
        var i = 0
        // Y 平面：原图最右一列成为新图第一行
        for (x in imageWidth - 1 downTo 0) {
            for (y in 0 until imageHeight) {
                yuv[i++] = data[y * imageWidth + x]
            }
        }
        // VU 交错平面：按 (V,U) 成对移动
        for (x in imageWidth - 1 downTo 1 step 2) {
            for (y in 0 until imageHeight / 2) {
                // The x-1 byte is written first, so each pair keeps its order.
                yuv[i++] = data[frameSize + y * imageWidth + x - 1]
                yuv[i++] = data[frameSize + y * imageWidth + x]
            }
        }
        return yuv
    }
}
