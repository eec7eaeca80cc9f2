/*
 * Holds the app's fixed values: default server addresses, list paging and page-state codes,
 * request codes and preference keys. It also resolves the active server addresses. The host
 * getters read the saved value from NetUtil on every access and fall back to the built-in default
 * when that value is empty. A value saved through NetUtil is therefore used on the next read
 * without restarting.
 */
package com.solrotra.hjtsupervise.util

import android.net.Uri
import com.solrotra.hjtsupervise.BuildConfig

/**
 * 全局常量。带 _NEW 的地址是"设置Host"页面填写的值，保存后由 NetUtil 持久化；
 * baseHost、webHost、uniCertiHost、baseUniCertiClientId 优先读取已保存的值，否则用默认值
 */
class Constants {

    companion object Cont {
        // 接口地址
        const val BASE_HOST = "http://localhost:8765/aigx/"
        // h5 地址
        private const val BASE_WEB_HOST = "http://localhost:8765/h5/"
        // 统一认证地址
        private const val BASE_UNI_CERTI_HOST = "http://localhost:8765/unicerti/"
        // 统一认证 clientId
        private const val BASE_UNI_CERTI_CLIENT_ID = ""
        // 版本检查地址（返回 FirData）
        const val firApiHost = "http://localhost:8765/fir/latest"

        // h5 页面无参数时追加的后缀
        const val BASE_WEB_HOST_SUFFIX = "?from=app"

        // 统一认证及 h5 页面的数据来源标识
        const val comCertiDataFrom = "SUPERV_APP"

        // 设置Host页面填写的地址；本次运行还没填写过时读取已保存的值（填空即恢复默认地址）
        private var baseHostNew: String? = null
        /**
         * A read returns the value set during this run if there is one. Before the first set, it
         * returns NetUtil's saved API host, which may be empty and has no fallback to BASE_HOST
         * here.
         */
        var BASE_HOST_NEW: String
            get() = baseHostNew ?: NetUtil.getApiHost()
            set(value) { baseHostNew = value }
        /**
         * These three are plain in-memory fields with no saved fallback; each starts empty on
         * every launch.
         */
        var BASE_WEB_HOST_NEW = ""
        var UNI_CERTI_HOST_NEW = ""
        var BASE_UNI_CERTI_CLIENT_ID_NEW = ""

        // RSA 公钥（X.509，Base64）
        private const val RSA_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1HHewd+XQUyDIjNHohBD/IUnoN2dA4ciji5jYPWJyajeQRdnkrgezuClGB/HbnTTT/W8sJ8nDDpKKzhupO2K2P2TQZlsOZa+QRtlQs6t1lHDuqS7VH9b3V5JdS5DtaxGi9TH+M4T0SG7ugzxHUdCRtqpf3/l+RMfhLz7TKpQTtQIDAQAB"

        // 启动页停留时间（毫秒）
        const val APP_LAUNCH_TIME = 3000

        // 网络状态
        var NET_WORK_STATUS_ABLE = true

        // 绑卡率筛选的比例（%）
        var BIND_CARD_RATIO_CONFIG = 80

        // 列表加载方式
        const val LOAD_TYPE_FRIST = 0
        const val LOAD_TYPE_REFRESH = 1
        const val LOAD_TYPE_MORE = 2
        const val PAGE_SIZE = 10

        // 页面状态码，对应 ViewStatusEnum
        const val NET_NO_DATA = 1001
        const val NET_NO_NETWORD = 1002
        const val NET_NO_FAIL = 1003
        const val NET_NO_404 = 404
        const val NET_NO_500 = 500
        const val NET_NO_PERMISSION = 403

        // 请求码、返回码
        const val REQUEST_CODE_PHOTO_CAREMA = 2001
        const val REQUEST_CODE_PHOTO_GALLERY = 2002
        const val ACTIVITY_REUQEST = 3001
        const val ACTIVITY_RESULT = 3002
        const val ACTIVITY_RESULT_READ_CARD = 3003
        const val ACTIVITY_RESULT_CREATE_BZ = 3004

        // SharedPreXML 的 key
        const val USER_TOKEN_XML = "user_token"
        const val USER_INFO_XML = "user_info"
        const val USER_HISTORY = "user_history"
        const val SEARCH_HISTORY = "search_history"
        const val SEARCH_HISTORY_MAX_COUNT = 10

        // 附件下载目录（相对 CopyFileUtile.getSDPath）
        const val FILE_DOWN_PATH = "download/"

        /**
         * Evaluated on each access, so any non-empty saved API host replaces BASE_HOST, and
         * clearing the saved value brings BASE_HOST back.
         */
        val baseHost: String
            get() = NetUtil.getApiHost().ifEmpty { BASE_HOST }

        val webHost: String
            /**
             * The JvmName keeps this property getter from clashing on the JVM with getWebHost(),
             * which has the same signature.
             */
            @JvmName("webHostValue") get() = getWebHost()

        fun getWebHost(): String = NetUtil.getH5Host().ifEmpty { BASE_WEB_HOST }

        /** url 的主机与 webHost 的相同（不分大小写）；解析不出主机的 url 不算 */
        fun isWebHostUrl(url: String): Boolean {
            // A relative url, or one without an authority, has no host and gives false. Scheme,
            // port and path are not compared.
            val host = Uri.parse(url).host ?: return false
            val webHost = Uri.parse(webHost).host ?: return false
            return host.equals(webHost, ignoreCase = true)
        }

        /**
         * Returns the same identifier as the comCertiDataFrom constant, for callers that need a
         * function.
         */
        fun getComCertiDataFrom(): String = comCertiDataFrom

        /**
         * Like baseHost, the certification host and client id are read from NetUtil on each access
         * and fall back to their defaults when the saved value is empty.
         */
        val uniCertiHost: String
            get() = NetUtil.getUniCertiApiHost().ifEmpty { BASE_UNI_CERTI_HOST }

        val baseUniCertiClientId: String
            get() = NetUtil.getBaseUniCertiClientId().ifEmpty { BASE_UNI_CERTI_CLIENT_ID }

        /**
         * 相对路径拼接到 h5 地址上，http 开头的地址原样返回
         */
        fun fixWebLink(url: String): String =
            if (url.startsWith("http")) url else getWebHost() + url.removePrefix("/")

        /**
         * 相对路径拼接到接口地址上，http 开头或为空的地址原样返回
         */
        fun fixApiLink(path: String): String? =
            if (path.isEmpty() || path.startsWith("http")) path else baseHost + path.removePrefix("/")

        /**
         * All three RSA lookups ignore province. Both key getters return the same public key, and
         * the app id is the build's application id.
         */
        fun getRsaPublickKey(province: String): String = RSA_PUBLIC_KEY

        fun getRsaPAttachKey(province: String): String = RSA_PUBLIC_KEY

        fun getRsaPAttachAppId(province: String): String = BuildConfig.APPLICATION_ID
    }
}
