/*
 * Writes info and debug log lines under one fixed tag.
 */
package com.qihao.utilcode.util

import android.util.Log

object LogUtils {
    private const val TAG = "cyvotro"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
