/*
 * Click listener that, on any click, starts ChangeHostUrlActivity from the LoginActivity it was
 * constructed with.
 */
package com.solrotra.hjtsupervise.my.login

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.ChangeHostUrlActivity

/**
 * 打开切换服务地址页面
 */

internal class ChangeHostUrlClickListener(private val activity: LoginActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.toActivity(ChangeHostUrlActivity::class.java)
    }
}
