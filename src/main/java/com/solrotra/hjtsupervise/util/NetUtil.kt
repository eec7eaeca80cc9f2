/*
 * Saves and reads five string settings in SharedPreXML, each under its own key constant: the API
 * host, the H5 host, the unified-certification API host, the certification cookie and the client
 * id. Every call opens SharedPreXML on App.app, so it needs no Context but does need the
 * application object to exist. Nothing is cached in memory, so each getter reads storage and sees
 * the latest save. The getters use the one-argument getString, so SharedPreXML decides what comes
 * back for a key that was never saved.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.App

/**
 * 网络相关
 */
class NetUtil {

    companion object {
        /**
         * These strings are the stored keys themselves; renaming one leaves values saved under the
         * old name unreadable.
         */
        const val KEY_API_HOST = "api_host"
        const val KEY_H5_HOST = "h5_host"
        const val KEY_UNI_CERTI_API_HOST = "uni_certi_api_host"
        const val KEY_UNI_CERTI_COOKIE = "uni_certi_cookie"
        const val KEY_BASE_UNI_CERTI_CLIENT_ID = "base_uni_certi_client_id"

        /**
         * 保存地址
         */
        fun saveApiHost(apiHost: String) {
            // Overwrites any earlier value; there is no check on the format of the host.
            SharedPreXML(App.app).setString(KEY_API_HOST,apiHost)
        }

        /**
         * 获取地址
         */
        fun getApiHost(): String {
            return SharedPreXML(App.app).getString(KEY_API_HOST)
        }

        /**
         * 保存h5地址
         */
        fun saveH5Host(h5Host: String) {
            SharedPreXML(App.app).setString(KEY_H5_HOST,h5Host)
        }

        /**
         * 获取h5地址
         */
        fun getH5Host(): String {
            return SharedPreXML(App.app).getString(KEY_H5_HOST)
        }

        /**
         * 保存统一认证接口地址
         */
        fun saveUniCertiApiHost(uniCertiApiHost: String) {
            SharedPreXML(App.app).setString(KEY_UNI_CERTI_API_HOST,uniCertiApiHost)
        }

        /**
         * 获取统一认证接口地址
         */
        fun getUniCertiApiHost(): String {
            return SharedPreXML(App.app).getString(KEY_UNI_CERTI_API_HOST)
        }

        /**
         * 保存凭证Cookie
         */
        fun saveUniCertiCookie(cookie: String) {
            SharedPreXML(App.app).setString(KEY_UNI_CERTI_COOKIE,cookie)
        }

        /**
         * 获取凭证Cookie
         */
        fun getUniCertiCookie(): String {
            // Returns the stored text as it was saved; it is not parsed or checked here.
            return SharedPreXML(App.app).getString(KEY_UNI_CERTI_COOKIE)
        }

        /**
         * 保存clientid
         */
        fun saveBaseUniCertiClientId(clientId: String) {
            SharedPreXML(App.app).setString(KEY_BASE_UNI_CERTI_CLIENT_ID,clientId)
        }

        /**
         * 获取clientid
         */
        fun getBaseUniCertiClientId(): String {
            return SharedPreXML(App.app).getString(KEY_BASE_UNI_CERTI_CLIENT_ID)
        }
    }
}
