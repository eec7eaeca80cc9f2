/*
 * Opens the dialer with the number filled in but does not place the call.
 */
package com.solrotra.hjtsupervise.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 打开拨号界面并填入号码
 */
class CallPhoneUtil {

    fun call(context: Context?, phone: String?) {
        context ?: return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: "")))
        // Starting an activity from a non-Activity context needs a new task. A null phone gives a
        // bare tel: URI.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
