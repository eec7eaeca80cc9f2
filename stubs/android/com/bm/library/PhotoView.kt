// Stand-in for PhotoView (com.bm.library, not served by any reachable registry): only the members this app calls.
package com.bm.library

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可缩放的图片：enable() 后，在 ScaleType.MATRIX 下图片先居中适应控件，双指缩放（1~4 倍）、
 * 拖动、双击放大/还原；单击仍走 OnClickListener。
 */
class PhotoView(context: Context) : AppCompatImageView(context) {

    private var mEnabled = false
    private var mScale = 1f
    private val mMatrix = Matrix()

    private val mScaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = (mScale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE) / mScale
            mScale *= factor
            mMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            mMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (mScale > MIN_SCALE) {
                resetMatrix()
            } else {
                mScale = DOUBLE_TAP_SCALE
                mMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.x, e.y)
                applyMatrix()
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    /** 打开手势缩放 */
    fun enable() {
        mEnabled = true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetMatrix()
    }

    override fun setScaleType(scaleType: ScaleType?) {
        super.setScaleType(scaleType)
        resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Gestures run only while the scale type is MATRIX, and under any other scale type this
        // view acts as a plain ImageView; the library's PhotoView keeps its own matrix and zooms
        // under every scale type.
        if (!mEnabled || scaleType != ScaleType.MATRIX || drawable == null) return super.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(mScale > MIN_SCALE)
        mScaleDetector.onTouchEvent(event)
        if (!mScaleDetector.isInProgress) mGestureDetector.onTouchEvent(event)
        return true
    }

    /** 回到居中适应控件（仅 MATRIX 下由本类管理矩阵） */
    private fun resetMatrix() {
        val d = drawable ?: return
        if (scaleType != ScaleType.MATRIX || width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        mScale = MIN_SCALE
        mMatrix.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        imageMatrix = mMatrix
    }

    /** 拖动不让图片离开控件：图比控件小的方向居中，比控件大的方向不露边 */
    private fun applyMatrix() {
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        mMatrix.mapRect(rect)
        val dx = when {
            rect.width() <= width -> (width - rect.width()) / 2 - rect.left
            rect.left > 0 -> -rect.left
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> (height - rect.height()) / 2 - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        mMatrix.postTranslate(dx, dy)
        imageMatrix = mMatrix
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
        const val DOUBLE_TAP_SCALE = 2.5f
    }
}
