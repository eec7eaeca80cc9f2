/*
 * Builds a tips dialog whose Builder records title, title visibility, message and two buttons. In
 * create() it hands them to bindTipsLayout, with the message always centred. The Builder is open
 * so TipsOneButtonDialog.Builder can extend it, and its setters return Builder for chaining.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.solrotra.hjtsupervise.R

/**
 * 两个按钮的提示框（标题默认隐藏，setTitleVisbility(View.VISIBLE) 后显示）
 */
class TipslDialog private constructor(context: Context) : Dialog(context, R.style.Dialog) {

    open class Builder(private val context: Context?) {
        private var mTitle: String? = null
        /**
         * Starts as GONE, so a title set with setTitle stays hidden until this value is changed.
         */
        private var mTitleVisibility = View.GONE
        private var mMessage: String? = null
        private var mPositiveText: String? = null
        private var mPositiveListener: DialogInterface.OnClickListener? = null
        private var mNegativeText: String? = null
        private var mNegativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String): Builder {
            mTitle = title
            return this
        }

        fun setTitleVisbility(visibility: Int): Builder {
            mTitleVisibility = visibility
            return this
        }

        fun setMessage(message: String): Builder {
            mMessage = message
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

        fun create(): Dialog {
            val dialog = TipslDialog(context!!)
            dialog.bindTipsLayout(
                if (mTitleVisibility == View.VISIBLE) mTitle else null, mMessage, true,
                mPositiveText, mPositiveListener, mNegativeText, mNegativeListener
            )
            // No cancel flags are set here, so back and outside-touch behaviour come from Dialog
            // and its style.
            return dialog
        }
    }
}
