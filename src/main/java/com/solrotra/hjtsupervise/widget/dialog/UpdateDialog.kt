/*
 * Shows an update prompt whose version, detail text and later-button visibility come from
 * UpdateUtil.mApkInfo when setForceUpdate is called. The later button dismisses, while the update
 * button only calls the listener.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.update.UpdateUtil

/**
 * 版本更新提示框：显示新版本号和更新内容；“立即更新”交给监听者，强制更新时没有“以后再说”
 */
class UpdateDialog(context: Context) : Dialog(context, R.style.Dialog) {

    interface OnClickListener {
        fun onConfrimClick()
    }

    private var mListener: OnClickListener? = null
    private val mVersionView: TextView
    private val mDetailView: TextView
    private val mLaterView: TextView

    init {
        setContentView(R.layout.widget_dialog_update)
        mVersionView = findViewById(R.id.widget_update_version)
        mDetailView = findViewById(R.id.widget_update_detail)
        // Lets a long detail text scroll inside its TextView.
        mDetailView.movementMethod = ScrollingMovementMethod.getInstance()
        mLaterView = findViewById(R.id.widget_dialog_negative)
        mLaterView.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.widget_dialog_positive).setOnClickListener {
            // The dialog stays open after this call, and with no listener nothing happens.
            mListener?.onConfrimClick()
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }

    /** 按 UpdateUtil.mApkInfo 显示版本信息；强制更新时隐藏“以后再说” */
    fun setForceUpdate() {
        val apkInfo = UpdateUtil.mApkInfo
        // mApkInfo is read at call time, so it must be set before this call. A versionName of
        // "2.0" shows as "V2.0", and null info leaves both texts blank.
        mVersionView.text = if (apkInfo == null) "" else "V${apkInfo.versionName}"
        mDetailView.text = apkInfo?.updateDetail ?: ""
        // Null info, or a forceUpdate that is not true, counts as an optional update and keeps the
        // later button and its divider.
        val force = apkInfo?.forceUpdate == true
        mLaterView.visibility = if (force) View.GONE else View.VISIBLE
        findViewById<View>(R.id.widget_dialog_button_divider).visibility =
            if (force) View.GONE else View.VISIBLE
    }
}
