/*
 * Connects runtime permission requests to annotated callbacks. needPermission checks which
 * permissions are still denied, then either calls the success handlers at once or asks the system.
 * The host forwards the system's answer to onRequestPermissionsResult. Both paths end in
 * invokeAnnotated, which finds methods marked @PermissionSuccess or @PermissionFail by reflection
 * and calls them.
 */
package com.android.framework.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 运行时权限申请：已全部授权时直接回调 @PermissionSuccess 方法，否则只申请缺少的权限，
 * 结果由 onRequestPermissionsResult 转交给目标的 @PermissionSuccess / @PermissionFail 方法。
 */
object PermissionGen {

    @JvmStatic
    fun needPermission(target: Activity, requestCode: Int, permissions: Array<out String>) {
        val denied = deniedPermissions(target, permissions)
        // When nothing is missing there is no dialog, and the success handler runs synchronously
        // inside this call.
        if (denied.isEmpty()) {
            invokeAnnotated(target, requestCode, PermissionSuccess::class.java)
        } else {
            ActivityCompat.requestPermissions(target, denied, requestCode)
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun needPermission(target: Fragment, requestCode: Int, permissions: Array<out String>) {
        val denied = deniedPermissions(target.requireContext(), permissions)
        if (denied.isEmpty()) {
            invokeAnnotated(target, requestCode, PermissionSuccess::class.java)
        } else {
            // Fragment.requestPermissions delivers the answer to the fragment's own
            // onRequestPermissionsResult, which has to forward it to the Fragment overload below.
            target.requestPermissions(denied, requestCode)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        target: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) = dispatchResult(target, requestCode, grantResults)

    @JvmStatic
    fun onRequestPermissionsResult(
        target: Fragment, requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) = dispatchResult(target, requestCode, grantResults)

    private fun deniedPermissions(context: Context, permissions: Array<out String>): Array<String> =
        permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

    // 结果为空（申请被打断）按失败处理
    private fun dispatchResult(target: Any, requestCode: Int, grantResults: IntArray) {
        // All or nothing: if one of two requested permissions is denied, the failure hook is
        // called. The results cover only the permissions that were actually requested.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        invokeAnnotated(
            target, requestCode,
            if (granted) PermissionSuccess::class.java else PermissionFail::class.java
        )
    }

    /**
     * 沿目标类的继承链（到 android / androidx 的类为止）找带注解的方法并调用，每个方法签名只调一次；
     * 反射调用是虚调用，所以子类未加注解的重写方法也会执行。
     */
    private fun invokeAnnotated(target: Any, requestCode: Int, annotation: Class<out Annotation>) {
        val called = HashSet<String>()
        var clazz: Class<*>? = target.javaClass
        // Stops at the first class whose name starts with android., androidx. or java., so only
        // app classes are scanned.
        while (clazz != null && !isFrameworkClass(clazz.name)) {
            for (method in clazz.declaredMethods) {
                val code = when (val a = method.getAnnotation(annotation)) {
                    is PermissionSuccess -> a.requestCode
                    is PermissionFail -> a.requestCode
                    else -> continue
                }
                // -1 matches any request; for example, @PermissionFail(2) is skipped for request
                // 1.
                if (code != -1 && code != requestCode) continue
                // The key is the method name plus its parameter types, so a method annotated in
                // both a subclass and its parent runs once.
                if (!called.add(method.name + method.parameterTypes.contentToString())) continue
                method.isAccessible = true
                // A single parameter receives the requestCode; an exception thrown inside the
                // callback arrives wrapped in InvocationTargetException.
                if (method.parameterTypes.size == 1) method.invoke(target, requestCode) else method.invoke(target)
            }
            clazz = clazz.superclass
        }
    }

    private fun isFrameworkClass(name: String) =
        name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
}
