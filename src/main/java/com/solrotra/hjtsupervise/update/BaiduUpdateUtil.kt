/*
 * Asks the Baidu auto-update SDK for the newest published build. When its version code is higher
 * than the value from AppUtil.getVersionCode, it fills an ApkInfo, stores it in
 * UpdateUtil.mApkInfo and posts a sticky UPDATE_APP MessageEvent on the default EventBus. The
 * result arrives in a callback, so the stored info and the event appear after checkUpdate has
 * returned.
 */
package com.solrotra.hjtsupervise.update

import android.content.Context
import com.baidu.autoupdatesdk.AppUpdateInfo
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall
import com.baidu.autoupdatesdk.BDAutoUpdateSDK
import com.baidu.autoupdatesdk.CPCheckUpdateCallback
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.StringUtil
import org.greenrobot.eventbus.EventBus

class BaiduUpdateUtil {
    companion object{

        /**
         * updateDetail is used only when the SDK's change log is empty. forceUpdate is copied into
         * the ApkInfo unchanged.
         */
        fun checkUpdate(context: Context ,updateDetail:String = "",forceUpdate:Boolean = true){
            BDAutoUpdateSDK.cpUpdateCheck(context, object : CPCheckUpdateCallback {
                override fun onCheckUpdateCallback(appUpdateInfo: AppUpdateInfo?, appUpdateInfoForInstall: AppUpdateInfoForInstall?) {
                    // A null update info ends the callback without storing or posting anything.
                    appUpdateInfo?.let {
                        var versionCode = AppUtil.getVersionCode(context)
                        // Only a strictly newer build triggers the event: a local 12 against a
                        // published 12 does nothing, while 13 posts.
                        if(versionCode < it.appVersionCode) {
                            val apkInfo = ApkInfo()
                            apkInfo.updateDetail = it.appChangeLog
                            apkInfo.setUrl(it.appUrl)
                            apkInfo.setVersionCode("" + it.appVersionCode)
                            apkInfo.setVersionName(it.appVersionName)
                            apkInfo.forceUpdate = forceUpdate
                            if(StringUtil.isEmpty(apkInfo.updateDetail)){
                                apkInfo.updateDetail = updateDetail
                            }
                            // The info is stored before the event is posted, so a handler of that
                            // event can already read UpdateUtil.mApkInfo.
                            UpdateUtil.mApkInfo = apkInfo
                            EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null))
                        }
                    }
                }
            })
        }

    }
}
