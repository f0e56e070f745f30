package com.cyvotro.tools.ui.sub.security

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cyvotro.tools.base.BaseViewModel
import kotlin.concurrent.thread

class SecurityViewModel : BaseViewModel() {

    private var num = 0.0
    private var allNum = 100.0
    private val _text = MutableLiveData<String>()
    var text: LiveData<String> = _text
    /**
     * count carries progress from 0 to 100; when it emits 100 the fragment finishes the scan.
     */
    private val _count = MutableLiveData<Int>()
    var count: LiveData<Int> = _count

    /**
     * Goes through the installed apps off the main thread, posting each app's name and the share
     * done so far; it always ends at 100.
     */
    fun searchAppsInfo(context: Context) {
        val pm = context.packageManager
        thread {
            val apps = pm.getInstalledApplications(0)
            num = 0.0
            allNum = apps.size.toDouble()
            apps.forEach {
                num++
                _text.postValue(it.loadLabel(pm).toString())
                _count.postValue((num / allNum * 100).toInt())
                Thread.sleep(APP_SCAN_MILLIS)
            }
            _count.postValue(100)
        }
    }

    companion object {
        // How long each app is shown while the scan goes through it.
        private const val APP_SCAN_MILLIS = 100L
    }

}
