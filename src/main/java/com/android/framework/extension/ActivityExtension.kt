/*
 * Shortcuts for toasts and screen navigation from a Context, a Fragment or an Activity. The
 * for-result variants send results either to a StartForResultManager callback or to the activity's
 * own onActivityResult.
 */
package com.android.framework.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.framework.utils.StartForResultManager

/**
 * 吐司（空内容不显示）
 */
fun Context.toast(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // Null or empty text returns early, so callers can pass an error message that may be missing.
    if (msg.isNullOrEmpty()) return
    Toast.makeText(this, msg, duration).show()
}

fun Fragment.toast(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // A detached fragment has no context, so nothing is shown.
    context?.toast(msg, duration)
}

/**
 * 跳转页面，intent 带参数（可空）
 */
fun Context.toActivity(clazz: Class<out Activity>, intent: Intent? = null) {
    val target = intent ?: Intent()
    target.setClass(this, clazz)
    // A non-Activity context such as the Application needs a new task to start an activity. A
    // caller's intent is changed in place by setClass.
    if (this !is Activity) target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(target)
}

fun Fragment.toActivity(clazz: Class<out Activity>, intent: Intent? = null) {
    // Returns silently when the fragment is detached.
    val context = context ?: return
    val target = intent ?: Intent()
    target.setClass(context, clazz)
    startActivity(target)
}

// 与 Context.toActivity 的 JVM 签名相同，改名
@JvmName("toActivityOf")
fun toActivity(context: Context, clazz: Class<out Activity>, intent: Intent) {
    context.toActivity(clazz, intent)
}

/**
 * 跳转页面并把结果交给回调
 */
fun FragmentActivity.toActivityForResult(intent: Intent, cb: StartForResultManager.StartForResultCallback) {
    // Each call builds a new manager, but that manager reuses the hidden result fragment already
    // attached to this activity.
    StartForResultManager(this).startForResult(intent, cb)
}

fun Fragment.toActivityForResult(intent: Intent, cb: StartForResultManager.StartForResultCallback) {
    StartForResultManager(this).startForResult(intent, cb)
}

fun toActivityForResult(
    fragment: Fragment, clazz: Class<out Activity>, intent: Intent,
    cb: StartForResultManager.StartForResultCallback
) {
    // requireContext throws if the fragment is not attached.
    intent.setClass(fragment.requireContext(), clazz)
    fragment.toActivityForResult(intent, cb)
}

/**
 * 跳转页面，结果回到 activity 自己的 onActivityResult
 */
fun toActivityForResult(activity: Activity, requestCode: Int, clazz: Class<out Activity>, intent: Intent) {
    intent.setClass(activity, clazz)
    activity.startActivityForResult(intent, requestCode)
}
