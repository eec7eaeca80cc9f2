/*
 * Shows an image above a line of text, centered in a vertical LinearLayout inflated from
 * widget_empty_prompt. Callers change the image and the text through the two setters.
 */
package com.solrotra.hjtsupervise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.R

/**
 * 空数据 / 网络异常的提示界面：一张图片 + 一行提示语
 */
class EmptyPromptView : LinearLayout {

    private lateinit var mImageView: ImageView
    private lateinit var mTextView: TextView

    /** 代码创建时（基类 getEmptyView）占满父布局，内容居中 */
    constructor(context: Context) : super(context) {
        // initView must run before either setter, because both use the lateinit views assigned
        // there.
        initView()
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * The XML constructor keeps the size given by layout attributes instead of filling the parent.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // attachToRoot true places the layout's views inside this view, where the following
        // findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.widget_empty_prompt, this, true)
        mImageView = findViewById(R.id.widget_empty_image)
        mTextView = findViewById(R.id.widget_empty_text)
    }

    fun setPromptText(text: String) {
        mTextView.text = text
    }

    fun setEmptyImage(resId: Int) {
        mImageView.setImageResource(resId)
    }
}
