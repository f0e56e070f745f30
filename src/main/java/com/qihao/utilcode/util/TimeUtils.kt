package com.qihao.utilcode.util

object TimeUtils {
    fun now(): Long = System.currentTimeMillis()

    // The span from now to millis, in whole units of unit milliseconds; negative for the past.
    fun getTimeSpanByNow(millis: Long, unit: Int): Long = (millis - now()) / unit
}
