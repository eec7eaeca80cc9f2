/*
 * Creates PopupWindows through a Builder that collects the content view, animation style, size and
 * outside-touch setting, then applies them all in create. The private constructor leaves the
 * Builder as the only way to obtain a window.
 */
package com.solrotra.hjtsupervise.widget.commonpop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 通用 PopupWindow，用 Builder 设置内容、动画、宽高和点外部关闭
 */
class CommonPopupWindow private constructor(context: Context?) : PopupWindow(context) {

    class Builder(private val context: Context?) {
        private var mView: View? = null
        private var mAnimationStyle = 0
        /**
         * Width and height stay WRAP_CONTENT unless setWidthAndHeight is called.
         */
        private var mWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mOutsideTouchable = false

        fun setView(view: View): Builder {
            mView = view
            return this
        }

        fun setAnimationStyle(animationStyle: Int): Builder {
            mAnimationStyle = animationStyle
            return this
        }

        fun setWidthAndHeight(width: Int, height: Int): Builder {
            mWidth = width
            mHeight = height
            return this
        }

        /** 点击窗口外部是否关闭 */
        fun setOutsideTouchable(touchable: Boolean): Builder {
            mOutsideTouchable = touchable
            return this
        }

        fun create(): CommonPopupWindow {
            val window = CommonPopupWindow(context)
            // Without setView, the content view is null and the window has no content.
            window.contentView = mView
            window.width = mWidth
            window.height = mHeight
            // Zero means no style was set, so the window keeps its default animation.
            if (mAnimationStyle != 0) window.animationStyle = mAnimationStyle
            // 有背景时外部点击才会关闭窗口
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Focusable lets the popup take key events, so the back key dismisses it.
            window.isFocusable = true
            window.isOutsideTouchable = mOutsideTouchable
            return window
        }
    }
}
