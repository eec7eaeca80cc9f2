/*
 * Checks whether every listed runtime permission is granted, and requests only the ones still
 * missing.
 */
package com.solrotra.hjtsupervise.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * 运行时权限
 */
class PermissionUtils {
    companion object {

        /**
         * An empty array counts as all granted.
         */
        fun checkPermissions(context: Context, perms: Array<String>): Boolean =
            perms.all { ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /**
         * 申请尚未授予的权限，结果回到该 Activity 的 onRequestPermissionsResult；context 须为 Activity
         */
        fun requestMorePermissions(context: Context, perms: Array<String>, requestCode: Int) {
            val denied = perms.filter {
                ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            // Nothing is requested when all permissions are already granted or context is not an
            // Activity. In either case the caller gets no onRequestPermissionsResult callback.
            if (denied.isNotEmpty() && context is Activity) {
                ActivityCompat.requestPermissions(context, denied.toTypedArray(), requestCode)
            }
        }
    }
}
