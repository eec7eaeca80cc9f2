/*
 * Writes Android log lines at debug, error or info level, under a fixed tag unless a tag is passed
 * in.
 */
package com.solrotra.hjtsupervise.util

import android.util.Log

/**
 * 日志
 */
class LogUtils {
    companion object {
        private const val TAG = "hjtsupervise"

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun d(tag: String, msg: Any?) {
            // msg goes through toString(), so null is logged as the text "null".
            Log.d(tag, msg.toString())
        }

        fun e(msg: String) {
            Log.e(TAG, msg)
        }

        fun e(tag: String, msg: Any?) {
            Log.e(tag, msg.toString())
        }

        fun i(msg: String) {
            Log.i(TAG, msg)
        }
    }
}
