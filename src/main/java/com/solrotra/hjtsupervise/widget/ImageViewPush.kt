/*
 * A plain AppCompatImageView subclass with the code and XML constructors; it adds no behavior of
 * its own.
 */
package com.solrotra.hjtsupervise.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 头像 ImageView（我的资料页 imgViewPushHeadIcon）
 */
class ImageViewPush : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
