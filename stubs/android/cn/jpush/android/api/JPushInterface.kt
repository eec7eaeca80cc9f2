// Stand-in for the JPush Android SDK (cn.jpush.android.api, not served by any reachable registry; push is an outside service): only the members this app calls.
package cn.jpush.android.api

import android.content.Context

/**
 * 推送开关：只记下推送是否已停止（存在本应用的 SharedPreferences 里，重启后仍在），不连任何推送服务
 */
object JPushInterface {
    private const val PREFS = "jpush_stand_in"
    private const val KEY_STOPPED = "push_stopped"

    fun stopPush(context: Context) {
        setStopped(context, true)
    }

    fun resumePush(context: Context) {
        setStopped(context, false)
    }

    fun isPushStopped(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false)

    private fun setStopped(context: Context, stopped: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).apply()
    }
}
