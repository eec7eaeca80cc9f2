/*
 * Shows a DialogFragment whose layout, callbacks, gravity and cancelability are carried by a
 * Builder held in a plain field. Builder.show() attaches the builder and adds the fragment.
 * onCreate then applies cancelability, onCreateView inflates the layout, onViewCreated runs the
 * init callback, onStart sets the window gravity and onDismiss runs the destroy callback. Each
 * step reads the builder, so when it is missing after recreation each step returns early.
 */
package com.solrotra.hjtsupervise.widget.dialog.tdialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.ViewHelper

/**
 * 以 DialogFragment 实现的弹框：传入布局，在初始化回调里通过 ViewHelper 设置内容和点击。
 *
 *     TDialog.builder(activity, R.layout.xxx)
 *         .onDialogInitListener { helper: ViewHelper, dialog: TDialog -> ... }
 *         .onDialogDestoryListener { dialog, dialogInterface -> ... }
 *         .setGravity(Gravity.CENTER)
 *         .setCancelable(false)
 *         .show()
 */
class TDialog : DialogFragment() {

    private var mBuilder: Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
        val builder = mBuilder
        if (builder == null) {
            // 系统重建时没有 Builder（回调无法恢复），直接关闭
            dismissAllowingStateLoss()
            return
        }
        // This is set before the dialog is built, so it applies to the dialog the fragment
        // creates.
        isCancelable = builder.cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null gives a dialog with no content; this happens only on the recreated path,
        // which is already dismissing.
        val builder = mBuilder ?: return null
        return inflater.inflate(builder.layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBuilder?.initListener?.invoke(ViewHelper(view), this)
    }

    override fun onStart() {
        super.onStart()
        val builder = mBuilder ?: return
        // Gravity is set here because the dialog's window exists by onStart.
        dialog?.window?.setGravity(builder.gravity)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback receives both the fragment and the dismissed DialogInterface; with no
        // builder, nothing is called.
        mBuilder?.destroyListener?.invoke(this, dialog)
    }

    class Builder(private val activity: FragmentActivity, @LayoutRes internal val layoutRes: Int) {
        internal var initListener: ((ViewHelper, TDialog) -> Unit)? = null
        internal var destroyListener: ((TDialog, DialogInterface) -> Unit)? = null
        internal var gravity = Gravity.CENTER
        /**
         * The defaults are centred and cancelable.
         */
        internal var cancelable = true

        /** 弹框布局创建后回调，用来设置文字和点击 */
        fun onDialogInitListener(listener: (ViewHelper, TDialog) -> Unit): Builder {
            initListener = listener
            return this
        }

        /** 弹框关闭时回调 */
        fun onDialogDestoryListener(listener: (TDialog, DialogInterface) -> Unit): Builder {
            destroyListener = listener
            return this
        }

        fun setGravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun show(): TDialog {
            val dialog = TDialog()
            dialog.mBuilder = this
            // Every TDialog is added under the same tag, so the tag cannot tell open ones apart.
            dialog.show(activity.supportFragmentManager, TAG)
            return dialog
        }
    }

    companion object {
        private const val TAG = "TDialog"

        @JvmStatic
        fun builder(activity: FragmentActivity, @LayoutRes layoutRes: Int): Builder {
            return Builder(activity, layoutRes)
        }
    }
}
