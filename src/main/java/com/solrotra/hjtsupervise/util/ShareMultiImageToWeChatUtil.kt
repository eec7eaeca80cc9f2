/*
 * Shares one file through a FileProvider content Uri. It sends the file straight to WeChat when
 * that package is installed, and otherwise opens the system chooser.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import java.io.File

/**
 * 分享文件给微信好友；未安装微信时弹出系统分享
 */
class ShareMultiImageToWeChatUtil {
    companion object {
        private const val WECHAT_PACKAGE = "com.tencent.mm"

        fun shareWechatFriend(context: Context, file: File) {
            // The authority must match a FileProvider declared as packageName plus ".fileprovider"
            // that covers this file, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = FileUtil.getMIMEType(file.extension)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Read permission lets the receiving app open the Uri. NEW_TASK allows a non-Activity
            // context to start it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            val hasWechat = try {
                context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (hasWechat) {
                intent.setPackage(WECHAT_PACKAGE)
                context.startActivity(intent)
            } else {
                // The chooser Intent also needs NEW_TASK, because it is the intent that is
                // actually started.
                context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
