package com.cyvotro.tools

import android.app.Application
import com.qihao.utilcode.util.Utils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The util calls that take no Context use this application.
        Utils.app = this
    }
}
