/*
 * Wraps one private SharedPreferences file with string, boolean and long getters and setters.
 * Writes use apply, so they are visible in memory at once and saved to disk in the background.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地键值存储（SharedPreferences 文件 hjt_supervise）
 */
class SharedPreXML(context: Context) {

    private val sp: SharedPreferences = context.getSharedPreferences("hjt_supervise", Context.MODE_PRIVATE)

    fun getString(key: String): String = getString(key, "")

    /**
     * The elvis operator keeps the result non-null even if the platform returns null.
     */
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    fun setString(key: String, value: String?) {
        // Passing null removes the key, so later reads return the default.
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun setBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String): Long = getLong(key, 0L)

    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)

    fun setLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }
}
