/*
 * A name-editing dialog: setEditName can pre-fill the edit box, the cancel button dismisses, and
 * the confirm button hands the trimmed text to the listener registered with setOnClickListener.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.solrotra.hjtsupervise.R

/**
 * 修改姓名弹框：输入框 + 取消/确定，确定时把输入的姓名（去掉首尾空格）交给监听者
 */
class EditNameDialog(context: Context) : Dialog(context, R.style.Dialog) {

    interface OnClickListener {
        fun onConfrimClick(editName: String?)
    }

    private var mListener: OnClickListener? = null
    private val mEditName: EditText

    init {
        setContentView(R.layout.widget_dialog_edit_name)
        mEditName = findViewById(R.id.widget_edit_name)
        findViewById<TextView>(R.id.widget_dialog_negative).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.widget_dialog_positive).setOnClickListener {
            // Confirm does not dismiss the dialog, and with no listener set, tapping it does
            // nothing. Text typed as "  ab  " arrives as "ab".
            mListener?.onConfrimClick(mEditName.text.toString().trim())
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }

    /** 预填姓名，光标放到末尾 */
    fun setEditName(name: String) {
        mEditName.setText(name)
        mEditName.setSelection(mEditName.text.length)
    }
}
