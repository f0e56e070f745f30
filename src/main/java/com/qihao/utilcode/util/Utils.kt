/*
 * Holds the Application, which must be assigned before any helper here reads it.
 */
package com.qihao.utilcode.util

import android.app.Application

object Utils {
    lateinit var app: Application
}
