/*
 * Checks for a newer app build, asks the user to update, downloads the package and opens the
 * system installer. checkUpdate queries the app's own server first and falls back to the fir
 * endpoint, stores any newer build in the shared mApkInfo and posts a sticky UPDATE_APP event.
 * showUpdateDialog later reads mApkInfo and limits itself to once an hour unless the user asked or
 * the update is forced. On confirm it checks storage permission before calling downloadAPP.
 * downloadAPP drives a progress dialog and one notification through FileDownloader callbacks, then
 * calls installApk. All state lives in companion fields, so every caller shares one dialog, one
 * notification builder and one update record.
 */
package com.solrotra.hjtsupervise.update

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.domain.FirData
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.PermissionUtils
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.dialog.ProgressDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.SocketException

class UpdateUtil {

    companion object {
        /**
         * Holds the newer version found by either check and stays null until a check finds one. It
         * is read by the dialog, the download and getDownPath.
         */
        var mApkInfo: ApkInfo? = null
        /**
         * The manager and builder are created lazily by initNotification and reused for later
         * downloads, so a title or text set on mBuilder stays on it.
         */
        var mNotificationManager: NotificationManager? = null
        var mBuilder: NotificationCompat.Builder? = null
        /**
         * Kept across calls so that a repeated showUpdateDialog from the same page reuses the
         * dialog instead of stacking a new one.
         */
        var mUpdateDialog: UpdateDialog? = null
        /**
         * Replaced with a new dialog on each downloadAPP call; the download callbacks dismiss
         * whichever dialog is current.
         */
        var mProgressDialog: ProgressDialog? = null

        /*
         *获取升级信息
         */
        private fun getUpgradeInfo(context: Context) {
            val url = Constants.BASE_HOST + "admin/app/getupgradeinfo"

            // Set inside the success callback; fir is consulted only when this ends up true or the
            // request fails.
            var checkFir = false
            call(NetWorkUtil.create().getUpgradeInfo(url), {
                // Any upgradeWay other than 1, including a missing data block, defers to fir. With
                // way 1, a server versionCode of 12 against installed 10 builds an ApkInfo; a
                // versionCode of 10 or less ends here with no fir check and no event.
                if (it.data?.upgradeWay != 1) {
                    checkFir = true
                } else if (it.data?.versionCode != null && it.data?.versionCode!! > AppUtil.getVersionCode(App.app)) {
                    checkFir = false
                    val apkInfo = ApkInfo()
                    apkInfo.upgradeWay = it.data!!.upgradeWay
                    apkInfo.updateDetail = it.data!!.upgradeInfo
                    // The server sends forceUpdate as an int, and only 1 means forced.
                    apkInfo.forceUpdate = it.data!!.forceUpdate == 1
                    apkInfo.versionCode = it.data!!.versionCode.toString()
                    apkInfo.versionName = it.data!!.versionName.toString()
                    apkInfo.url = it.data!!.url
                    mApkInfo = apkInfo
                    // Posted sticky, so a screen that subscribes after the response arrives still
                    // receives the update notice.
                    EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null));
                }
                if (checkFir) {
                    getUpgradeInfoFir(context)
                }
            }, {
                // A failed request to the app's own server also falls back to fir.
                getUpgradeInfoFir(context)
            })
        }

        /**
         * 获取fir版本更新
         */
        private fun getUpgradeInfoFir(context: Context) {
            call(NetWorkUtil.create().firCheckUpdate(Constants.Cont.firApiHost), {
                try {
                    // Any parse failure, or a build string that is not numeric, lands in the catch
                    // below and is only printed.
                    val data = Gson().fromJson(it, FirData::class.java)
                    if (data?.build != null && data.build!!.toInt() > AppUtil.getVersionCode(
                            App.app
                        )
                    ) {
                        val apkInfo = ApkInfo()
                        // Versions found through fir are never forced and use upgradeWay 0.
                        apkInfo.upgradeWay = 0
                        apkInfo.updateDetail = data.changelog
                        apkInfo.forceUpdate = false
                        apkInfo.versionCode = data.build!!
                        apkInfo.versionName = data.versionShort!!
                        // installUrl is URL-decoded before it is used as the download address.
                        apkInfo.url = Uri.decode(data.installUrl)
                        mApkInfo = apkInfo
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null));
                    } else {
                        // With no newer build, the package file at the path getDownPath computes
                        // now is removed.
                        FileUtil.deleteFile(getDownPath(context))
                    }
                } catch (e: Exception) {
                    println("获取版本失败")
                }

            }, {

            })
        }

        /*
         *检查更新
         */
        fun checkUpdate(context: Context) {
            getUpgradeInfo(context)
        }

        /*
         *关闭更新提示框
         */
        fun dismissUpdateDialog() {
            mUpdateDialog?.dismiss()
        }

        /**
         * 保存上次检查更新的时间
         * @param context 上下文
         * @param forceUpdate 强制更新
         */
        private fun saveCheckTime(context: Context, forceUpdate: Boolean? = false): Boolean {
            // The last-shown time is stored per package name, and the default 0 lets the first
            // call pass. Example: last shown at 10:00 and called at 10:40 gives 2,400,000 ms,
            // which is not above 3,600,000, so it returns false. At 11:01 it records the new time
            // and returns true.
            val currentTimeMillis = System.currentTimeMillis()
            val checkUpdateSysTime = SharedPreXML(context).getLong(
                "${context.packageName}.checkUpdateSysTime",
                0L
            )
            // A forced update skips the hourly check but still records the time.
            if (forceUpdate != true && currentTimeMillis - checkUpdateSysTime <= 1000L * 60 * 60) {
                return false
            }
            SharedPreXML(context).setLong(
                "${context.packageName}.checkUpdateSysTime",
                currentTimeMillis
            )
            return true
        }

        /*
         *显示更新框；用户自己点版本更新时（userCheck）不受一小时一次的限制
         */
        fun showUpdateDialog(context: Context, userCheck: Boolean = false) {
            // A user-triggered check bypasses the hourly gate and leaves the stored time
            // unchanged.
            if (!userCheck && !saveCheckTime(context, mApkInfo?.forceUpdate)) {
                return
            }
            // 更新框挂在创建它的页面上，换了页面（原页面可能已关闭）就重新创建
            if (mUpdateDialog == null || (mUpdateDialog?.context as? ContextWrapper)?.baseContext !== context) {
                mUpdateDialog = UpdateDialog(context)
            }
            // The listener is set again on every call so that it captures the current context.
            mUpdateDialog?.setOnClickListener(object : UpdateDialog.OnClickListener {
                override fun onConfrimClick() {
                    val storagePermission = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    // Without both storage permissions, an explanation dialog appears and, on
                    // agree, a request with code 0 is made. The download does not start on this
                    // path, so the user must tap confirm again after granting.
                    if (!PermissionUtils.checkPermissions(context, storagePermission)) {
                        NormalDialog.Builder(context)
                            .setPermissionDesc(
                                "手机存储读写权限使用说明",
                                "用于下载和保存安装包，需要访问您的手机读写权限，请您确认授权，否则无法使用该功能",
                                "同意", "不同意",
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog?.dismiss()
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // 申请多个权限
                                        PermissionUtils.requestMorePermissions(
                                            context,
                                            storagePermission,
                                            0
                                        )
                                    }
                                })
                            .create()
                            .show()
                    } else {
                        // A forced update keeps the update dialog on screen during the download.
                        // With no network, confirming does nothing.
                        if (Constants.NET_WORK_STATUS_ABLE && mApkInfo?.forceUpdate != true) {
                            mUpdateDialog?.dismiss()
                        }
                        if (Constants.NET_WORK_STATUS_ABLE) {
                            downloadAPP(context)
                        }
                    }
                }
            })
            mUpdateDialog?.setForceUpdate()
            // Back-press cancellation is disabled whether or not the update is forced.
            mUpdateDialog?.setCancelable(false)
            // The isShowing check avoids calling show again on a dialog the same page is already
            // displaying.
            if (!mUpdateDialog!!.isShowing) {
                mUpdateDialog?.show()
            }
        }

        /*
         *获取文件下载路径
         */
        fun getDownPath(context: Context): String {
            // The file name embeds the target versionCode; for example, versionCode "25" gives <sd
            // path>/AppUpdategjtSupervise_v25.apk. With no mApkInfo, the installed version code is
            // used. The download writes to this path and the installer reads from it, so the two
            // match as long as mApkInfo is unchanged between them.
            return "${CopyFileUtile.getSDPath(context)}${File.separator}AppUpdategjtSupervise_v${mApkInfo?.versionCode
                ?: AppUtil.getVersionCode(App.app).toString()}.apk"
        }

        /*
         *下载升级包
         */
        fun downloadAPP(context: Context) {
            // Without an ApkInfo or a URL, nothing is shown or downloaded.
            if (mApkInfo == null || StringUtil.isEmpty(mApkInfo!!.url)) {
                return
            }
            // A new progress dialog is created for each download. The notification is posted
            // before the download starts, so it appears at once.
            mProgressDialog = ProgressDialog(context)
            initNotification(context)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.show()
            // This placeholder maximum holds until the first progress callback supplies the real
            // total size.
            mProgressDialog?.setNumberProgressBarMax(10000000)
            //创建文件路径
            val path = getDownPath(context)
            val downloadUrl = mApkInfo!!.url!!
            FileDownloader.setup(context)
            // setForceReDownload(true) makes FileDownloader fetch the file again even when one
            // already exists at the path.
            FileDownloader.getImpl().create(downloadUrl).setPath(path)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun pending(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        LogUtils.d(
                            "FileDownloader   ${Thread.currentThread().name}",
                            "等待soFarBytes = $soFarBytes   totalBytes = $totalBytes"
                        );
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d(
                            "FileDownloader   ${Thread.currentThread().name}  soFarBytes = $soFarBytes    totalBytes = $totalBytes",
                            "下载进度回调"
                        );
                        // 进度回调
                        mProgressDialog?.setNumberProgressBarMax(totalBytes)
                        mProgressDialog?.setNumberProgressBarProgress(soFarBytes)
                        // Notification id 0 is shared with initNotification and installApk, so
                        // each update replaces the same entry rather than adding another.
                        if (mNotificationManager != null) {
                            var notification =
                                mBuilder?.setProgress(totalBytes, soFarBytes, false)?.build()
                            mNotificationManager?.notify(0, notification)
                        }
                    }

                    override fun completed(task: BaseDownloadTask) {
                        LogUtils.d("FileDownloader   ${Thread.currentThread().name}", "完成下载")
                        mProgressDialog?.dismiss()
                        if (mNotificationManager != null) {
                            var notification =
                                mBuilder?.setContentTitle("下载完成")?.setContentText("点击安装")?.build()
                            mNotificationManager?.notify(0, notification)
                        }
                        // installApk rebuilds the same notification with a tap-to-install intent
                        // and starts the installer right away.
                        installApk(context)
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d(
                            "FileDownloader   ${Thread.currentThread().name}  soFarBytes = $soFarBytes    totalBytes = $totalBytes",
                            "暂停"
                        )
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable?) {
                        LogUtils.d("FileDownloader   ${Thread.currentThread().name}", "$e 下载出错 ${e?.message}  ")
                        // The progress dialog closes and the shared notification is retitled as
                        // failed.
                        mProgressDialog?.dismiss()
                        if (mNotificationManager != null) {
                            var notification = mBuilder?.setContentTitle("下载失败")?.build()
                            mNotificationManager?.notify(0, notification)
                        }
                        // A SocketException gets a fixed network message; other errors show their
                        // own message text.
                        if (e is SocketException) {
                            context.toast("网络连接失败，请联网重试",Toast.LENGTH_LONG)
                        }else{
                            context.toast("下载出错 ${e?.message}",Toast.LENGTH_LONG)
                        }
                    }

                    override fun warn(task: BaseDownloadTask) {
                        // Only logged, and no new download is started here.
                        LogUtils.d("FileDownloader   ${Thread.currentThread().name}) ", "已存在相同下载  ")
                    }
                }).start()
        }

        private fun initNotification(context: Context) {
            // The manager must exist before getNotificationBuilder runs, because that method uses
            // it to register the channel.
            if (mNotificationManager == null) {
                mNotificationManager =
                    (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
            }
            if (mBuilder == null) {
                // Channel id "1" is used for every update notification.
                mBuilder = getNotificationBuilder(context, "1", "桂建通-监管端")
                    .setProgress(100, 0, false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentInfo("下载中...")
                    .setContentTitle("正在下载")
            }
            val notification = mBuilder?.build()
            // Posts the initial 0-of-100 progress entry under id 0.
            mNotificationManager?.notify(0, notification)
        }

        /*
         *安装APK
         */
        internal fun installApk(context: Context) {
            try {
                val intentInstallApp = Intent(Intent.ACTION_VIEW)
                intentInstallApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val apkFile = File(getDownPath(context))
                    uri = FileProvider.getUriForFile(
                        context, context.packageName + ".fileprovider",
                        apkFile
                    )
                    // Assigning flags replaces the earlier ones, then the read grant is added back
                    // together with NEW_TASK. NEW_TASK is needed to start an activity from a
                    // non-activity context.
                    intentInstallApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intentInstallApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intentInstallApp.setDataAndType(
                        uri,
                        "application/vnd.android.package-archive"
                    )
                } else {
                    uri = Uri.parse("file://" + getDownPath(context))
                    intentInstallApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intentInstallApp.setDataAndType(
                        uri,
                        "application/vnd.android.package-archive"
                    )
                }
                // The same install intent is wrapped for the notification, so tapping the finished
                // notification opens the installer again if the user left it.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intentInstallApp,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                if (mNotificationManager != null) {
                    var notification =
                        mBuilder?.setContentTitle("下载完成")?.setContentText("点击安装")
                            ?.setContentIntent(pendingIntent)?.build()
                    mNotificationManager?.notify(0, notification)
                }
                // Any exception, such as a FileProvider path that is not configured or no activity
                // able to install, ends in the toast below.
                context.startActivity(intentInstallApp)
            } catch (e: Exception) {
                println("安装失败")
                context.toast("安装失败")
                e.printStackTrace()
            }
        }

        private fun getNotificationBuilder(
            context: Context, channelId: String,
            channelName: String
        ): NotificationCompat.Builder {

            // Notification channels exist only from Android O; below that, NotificationCompat
            // ignores the channelId.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                channel.canBypassDnd()//可否绕过，请勿打扰模式
                channel.enableLights(false)//闪光
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET//锁屏不显示通知
                channel.lightColor = Color.RED//指定闪光是的灯光颜色
                channel.canShowBadge()//桌面launcher消息角标
                channel.enableVibration(false)//是否允许震动
                channel.group// 获取通知渠道组
                channel.setBypassDnd(true)//设置可以绕过，请勿打扰模式
                channel.vibrationPattern = longArrayOf(100, 100, 200)//设置震动模式
                channel.shouldShowLights()//是否会闪光
                channel.setSound(null, null)
                // Set last, so the channel is created with low importance rather than the default
                // passed to the constructor.
                channel.importance = NotificationManager.IMPORTANCE_LOW
                // This does nothing while mNotificationManager is still null, which is why
                // initNotification assigns the manager first.
                mNotificationManager?.createNotificationChannel(channel)
            }

            // Priority matters only below Android O; from O on, the channel importance decides.
            val notification = NotificationCompat.Builder(context, channelId)
            //设置优先级
            notification.priority = NotificationCompat.PRIORITY_DEFAULT
            notification.setSmallIcon(R.mipmap.ic_launcher)
            //点击后自动删除通知栏消息
            notification.setAutoCancel(true)
            return notification
        }
    }
}
