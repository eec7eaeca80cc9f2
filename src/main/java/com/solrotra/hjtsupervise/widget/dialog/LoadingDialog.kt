/*
 * A loading dialog built from its layout; touches outside do not close it, though the back key
 * still can.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import com.solrotra.hjtsupervise.R

/**
 * 网络请求时的加载框（转圈 + “加载中…”），点外部不关闭
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.Dialog) {
    init {
        setContentView(R.layout.widget_dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
