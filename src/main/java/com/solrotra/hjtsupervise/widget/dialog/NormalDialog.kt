/*
 * Builds tip dialogs through NormalDialog.Builder, whose setters only record values. create()
 * makes the dialog and passes them all to bindTipsLayout, which fills the shared tips layout.
 * bindTipsLayout sets each view's visibility from what was recorded and hands each button to
 * bindButton, which either forwards the click with its BUTTON_ constant or dismisses. The cancel
 * flags are applied after the layout is bound, and setters called after create() no longer affect
 * the dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.solrotra.hjtsupervise.R

/**
 * 普通提示框：标题（可无）+ 内容 + 取消/确定按钮，用 Builder 创建。
 * 按钮回调收到 DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE，由回调自己关闭弹框；没有回调的按钮直接关闭弹框。
 */
class NormalDialog private constructor(context: Context) : Dialog(context, R.style.Dialog) {

    class Builder(private val context: Context?) {
        private var mTitle: String? = null
        private var mMessage: CharSequence? = null
        private var mMsgGravityCenter = true
        private var mPositiveText: String? = null
        private var mPositiveListener: DialogInterface.OnClickListener? = null
        private var mNegativeText: String? = null
        private var mNegativeListener: DialogInterface.OnClickListener? = null
        /**
         * Both cancel flags default to true, so back and outside taps close the dialog unless they
         * are turned off.
         */
        private var mCancelable = true
        private var mCanceledOnTouchOutside = true

        /** 权限使用说明：标题、说明、同意/不同意按钮共用一个回调（which 区分按钮） */
        fun setPermissionDesc(
            title: String,
            desc: String,
            positive: String,
            negative: String,
            listener: DialogInterface.OnClickListener
        ): Builder {
            mTitle = title
            mMessage = desc
            mPositiveText = positive
            mPositiveListener = listener
            mNegativeText = negative
            // One listener serves both buttons here, so it must branch on which: BUTTON_POSITIVE
            // for the agree text, BUTTON_NEGATIVE for the other.
            mNegativeListener = listener
            return this
        }

        fun setTitle(title: String): Builder {
            mTitle = title
            return this
        }

        /** 内容可以是带点击文字的 SpannableString */
        fun setMessage(message: CharSequence?): Builder {
            mMessage = message
            return this
        }

        /** 内容是否居中显示（默认居中） */
        fun setMsgGravityCenter(center: Boolean): Builder {
            mMsgGravityCenter = center
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            mPositiveText = text
            mPositiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            mNegativeText = text
            mNegativeListener = listener
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            mCanceledOnTouchOutside = cancel
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mCancelable = cancelable
            return this
        }

        fun create(): Dialog {
            // A null context throws NullPointerException here rather than when the Builder is
            // constructed.
            val dialog = NormalDialog(context!!)
            dialog.bindTipsLayout(
                mTitle, mMessage, mMsgGravityCenter,
                mPositiveText, mPositiveListener, mNegativeText, mNegativeListener
            )
            dialog.setCancelable(mCancelable)
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
            return dialog
        }
    }
}

/**
 * 给 widget_dialog_tips 布局填内容（NormalDialog、TipslDialog、TipsOneButtonDialog 共用）。
 * 标题为空时隐藏标题；按钮文字为 null 时隐藏该按钮。
 */
internal fun Dialog.bindTipsLayout(
    title: CharSequence?,
    message: CharSequence?,
    msgGravityCenter: Boolean,
    positiveText: CharSequence?,
    positiveListener: DialogInterface.OnClickListener?,
    negativeText: CharSequence?,
    negativeListener: DialogInterface.OnClickListener?
) {
    setContentView(R.layout.widget_dialog_tips)

    val titleView = findViewById<TextView>(R.id.widget_dialog_title)
    titleView.text = title
    // Both null and "" hide the title, so the title row takes no space.
    titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

    val messageView = findViewById<TextView>(R.id.widget_dialog_message)
    messageView.text = message
    // START or CENTER_VERTICAL keeps the text left-aligned yet vertically centred in the message
    // area.
    messageView.gravity = if (msgGravityCenter) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
    // 内容里有可点击的文字（如隐私政策链接）时需要它才能点
    if (message is Spanned) messageView.movementMethod = LinkMovementMethod.getInstance()

    val positiveView = findViewById<TextView>(R.id.widget_dialog_positive)
    val negativeView = findViewById<TextView>(R.id.widget_dialog_negative)
    bindButton(positiveView, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE)
    bindButton(negativeView, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE)
    // The divider between the buttons shows only when both texts are non-null; with one button,
    // for example only a positive text, it is GONE so no line is left beside it.
    findViewById<View>(R.id.widget_dialog_button_divider).visibility =
        if (positiveText != null && negativeText != null) View.VISIBLE else View.GONE
}

private fun Dialog.bindButton(
    button: TextView,
    text: CharSequence?,
    listener: DialogInterface.OnClickListener?,
    which: Int
) {
    // Only null hides the button: an empty string still shows a button with no label.
    if (text == null) {
        button.visibility = View.GONE
        return
    }
    button.text = text
    button.setOnClickListener {
        // this is the Dialog receiver, so the listener gets the dialog as its DialogInterface and
        // must call dismiss itself.
        if (listener != null) listener.onClick(this, which) else dismiss()
    }
}
