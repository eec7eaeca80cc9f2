/*
 * Turns any Throwable from a network call into a ResponeThrowable that carries an app status code
 * from Constants and a message from ViewStatusEnum. handleException tests the error type in a
 * fixed order and returns on the first match, so an earlier branch wins. Anything it does not
 * recognise falls through to the no-network result. For API errors with code "40101",
 * handleToUnicertiErrorData re-reads the attached payload as UniCertiErrorData.
 */
package com.solrotra.hjtsupervise.network.subscriber

import android.util.Log

import com.solrotra.hjt.domain.UniCertiErrorData
import com.solrotra.hjtsupervise.network.gsonconverterfactory.ApiException
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

/**
 * 错误反馈类
 */
class ExceptionHandle {

    inner class ServerException : RuntimeException() {
        var code = 0
        override var message: String = ""
    }

    /**
     * Keeps the original throwable as its cause, so the stack trace survives, while
     * handleException sets code, message and errorData after construction.
     */
    class ResponeThrowable constructor(throwable: Throwable) : Exception(throwable) {
        var code = 0
        override var message = ""
        var errorData: Any? = null
        var codeEx = ""
        var unicertiMsg : String = ""
    }

    companion object {
        fun handleException(e: Throwable): ResponeThrowable {
            val ex: ResponeThrowable
            if (e is HttpException) {
                ex = ResponeThrowable(e)
                val no = e.code()
                // Both bounds are inclusive, so 500 through 600 map to the server-error code.
                // Every other HTTP status, such as 401 or 302, gets the 404 code and message.
                if (500 <= no && 600 >= no) {
                    ex.code = Constants.NET_NO_500
                    ex.message = ViewStatusEnum.NO_500.msg
                } else {
                    ex.code = Constants.NET_NO_404
                    ex.message = ViewStatusEnum.NO_404.msg
                }
                return ex
            } else if (e is ApiException) {
                ex = ResponeThrowable(e)
                ex.errorData = e.errorData
                // A code that is not a number counts as a failed load; the server's message stays.
                ex.code = e.errorCode.toIntOrNull() ?: Constants.NET_NO_FAIL
                // An ApiException with a null or empty message gets the no-network message
                // instead.
                if (StringUtil.isEmpty(e.message)) {
                    ex.message = ViewStatusEnum.NO_NETWORD.msg
                } else {
                    ex.message = e.message!!
                }
                // Only this code has its payload converted; every other code keeps errorData as
                // received.
                if ("40101".equals(e.errorCode)) {
                    ex.errorData = handleToUnicertiErrorData(e.errorCode, ex.errorData)
                }
                return ex
            } else if (e is ServerException) {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = ViewStatusEnum.NO_500.msg
                return ex
            } else if (e is JsonParseException) {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = ViewStatusEnum.NO_JSON_PARSE_EXCEPTION.msg
                return ex
            } else if (e is ConnectException || e is SSLHandshakeException || e is UnknownHostException) {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_NETWORD
                ex.message = ViewStatusEnum.NO_NETWORD.msg
                return ex
            } else {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_NETWORD
                ex.message = ViewStatusEnum.NO_NETWORD.msg
                return ex
            }
        }

        /**
         * Serialises the payload to JSON with Gson and parses it back as UniCertiErrorData, so a
         * map-like payload becomes the typed object. The input comes back unchanged when the code
         * differs, the payload is null, parsing throws or Gson yields null.
         */
        fun handleToUnicertiErrorData(code: String?, errorData: Any?): Any? {
            var realErrorData: Any? = errorData
            if ("40101".equals(code) && realErrorData != null) {
                try {
                    val json = Gson().toJson(realErrorData)
                    val unicertiErrorData = Gson().fromJson(json, UniCertiErrorData::class.java)
                    if (unicertiErrorData!=null)
                        realErrorData = unicertiErrorData
                } catch (e: Exception) {
                    Log.i("转实体类错误", e.message?:"")
                }
            }
            return realErrorData
        }
    }
}
