/*
 * Stores the app's boolean flags, ints and timestamps as key-value pairs, and writes each change
 * asynchronously.
 */
package com.qihao.utilcode.util

import android.content.Context
import android.content.SharedPreferences

// The app's settings and flags, in one SharedPreferences file.
object SpUtils {
    /**
     * Fetched through Utils.app on every access, so Utils.app must be set before any call.
     */
    private val sp: SharedPreferences
        get() = Utils.app.getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /**
     * A key never written reads as 0, as isEnabled reads one as false.
     */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun isEnabled(key: String): Boolean = sp.getBoolean(key, false)
}
