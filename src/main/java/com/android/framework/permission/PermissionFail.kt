package com.android.framework.permission

/**
 * 标记权限申请失败的回调方法。方法可以无参数，或只有一个 Int 参数（收到 requestCode）。
 * requestCode 为 -1（默认）时任何 requestCode 都会回调。
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PermissionFail(val requestCode: Int = -1)
