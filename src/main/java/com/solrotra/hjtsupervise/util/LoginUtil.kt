/*
 * Keeps the login token, the user profile and the last login name in static fields and in
 * SharedPreXML storage, and reads storage only when the in-memory copy is empty. Save methods
 * write memory and storage together, then post an EventBus MessageEvent so listeners can react to
 * login or profile changes. loginOut clears the web view's session cookies, blanks both stored
 * entries and the in-memory copies, and posts the login-status event. Callers should go through
 * the getters, since the fields start empty after a process restart.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.UserInfo
import com.google.gson.Gson
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import org.greenrobot.eventbus.EventBus

/**
 * 登录相关
 */
class LoginUtil {

    companion object {

        @JvmField
        var USER_INFO: UserInfo? = null

        // 登陆token
        private var TOKEN = ""

        /**
         * In-memory profile that getLoginData returns before it reads storage; saveLoginData sets
         * it and loginOut clears it.
         */
        private var mUserInfo: UserInfo? = null

        /**
         * If this is empty, getHistoryUserName reloads the name from storage.
         */
        var mHistoryName: String? = null

        /**
         * 退出登录，清除cookie及登录缓存
         */
        fun loginOut(context: Context = App.app) {
            try {
                val cookieManager = CookieManager.getInstance()

                // Lollipop and later remove session cookies with the asynchronous call and flush
                // them, while older versions use CookieSyncManager; any exception is swallowed, so
                // the stored login is still cleared below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeSessionCookies(null)
                    cookieManager.flush()
                } else {
                    cookieManager.removeSessionCookie()
                    CookieSyncManager.getInstance().sync()
                }
            } catch (e: Exception) {

            }

            // Empty strings are enough here, because isLogin, getToken and getLoginData all treat
            // an empty stored value as no login.
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML, "")

            SharedPreXML(context).setString(Constants.Cont.USER_INFO_XML, "")

            // The memory copies must be reset too, or isLogin would keep returning true from the
            // cached token.
            TOKEN = ""
            mUserInfo = null
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登陆状态改变", null))

            LogUtils.d("登录缓存","loginOut")
        }

        /**
         * On a cold start with "abc" stored, TOKEN becomes "abc" and the result is true; after
         * loginOut the stored "" gives false.
         */
        fun isLogin(context: Context = App.app): Boolean {
            if (StringUtil.isNotEmpty(TOKEN)) {
                return true
            }

            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML,"")

            return StringUtil.isNotEmpty(TOKEN)

        }

        fun getLoginData(context: Context = App.app.applicationContext): UserInfo? {
            if (mUserInfo != null) {
                return mUserInfo
            }

            val user = SharedPreXML(context).getString(Constants.Cont.USER_INFO_XML,"")

            if (StringUtil.isEmpty(user)) {
                return null
            }

            return Gson().fromJson(user, UserInfo::class.java)
        }

        /**
         * Gson writes a null argument as the text "null", which getLoginData later parses back to
         * null.
         */
        fun saveLoginData(context: Context = App.app, data: UserInfo?) {
            mUserInfo = data

            SharedPreXML(context).setString(Constants.Cont.USER_INFO_XML,Gson().toJson(data))

            // Posts USER_INFO_UPDATE rather than LOGIN_STATUS_CHANGE, so a profile save does not
            // signal a login change.
            EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_UPDATE, "登陆状态改变", null))

        }

        fun saveToken(context: Context = App.app, token: String) {
            // Memory is set first, so isLogin and getToken see the new value at once; saving ""
            // makes isLogin false.
            TOKEN = token
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML,TOKEN)
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登陆状态改变", null))

        }

        /**
         * 获取登陆的token
         */
        fun getToken(context: Context = App.app): String {

            if (StringUtil.isNotEmpty(TOKEN)) {
                return TOKEN
            }

            // Returns "" when no token is stored, and that empty value stays uncached, so the next
            // call reads storage again.
            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML,"")

            return TOKEN
        }

        /**
         * 获取上次登录用户名
         */
        fun getHistoryUserName(context: Context = App.app): String? {
            if (StringUtil.isNotEmpty(mHistoryName)) {
                return mHistoryName
            }

            val historyName = SharedPreXML(context).getString(Constants.Cont.USER_HISTORY)

            // An empty stored name is returned as null and not cached.
            if (StringUtil.isEmpty(historyName)) {
                return null
            }

            mHistoryName = historyName

            return mHistoryName
        }

        /**
         * 保存当前登录用户名
         */
        fun saveHistoryUserName(context: Context, userName: String) {
            // Unlike the other methods, this one needs an explicit Context.
            mHistoryName = userName

            SharedPreXML(context).setString(Constants.Cont.USER_HISTORY,userName)
        }
    }
}
