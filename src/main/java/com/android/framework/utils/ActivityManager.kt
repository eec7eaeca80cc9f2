/*
 * Process-wide list of live activities, kept current by BaseActivity's lifecycle and used to
 * finish them all.
 */
package com.android.framework.utils

import android.app.Activity
import java.util.LinkedList

/**
 * 记录已创建、未销毁的 Activity（BaseActivity 在 onCreate 时加入，onDestroy 时移除）
 */
class ActivityManager private constructor() {

    private val activities = LinkedList<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 结束全部 Activity（退出应用）
     */
    fun finishActivitys() {
        // Copies and clears first, so remove() calls made while activities finish cannot change
        // the list being walked; activities already finishing are skipped.
        val all = ArrayList(activities)
        activities.clear()
        for (activity in all) {
            if (!activity.isFinishing) activity.finish()
        }
    }

    companion object {
        private val sInstance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = sInstance
    }
}
