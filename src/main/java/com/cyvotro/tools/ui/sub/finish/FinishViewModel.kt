/*
 * Reads the installed apps on a new thread. It posts to appList the ones that are neither this app
 * nor flagged as system apps, each wrapped in an AppInfo.Item with its label and icon.
 */
package com.cyvotro.tools.ui.sub.finish

import android.content.pm.ApplicationInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyvotro.tools.base.BaseViewModel
import com.qihao.utilcode.util.AppInfo
import com.qihao.utilcode.util.Utils
import kotlin.concurrent.thread

class FinishViewModel : BaseViewModel() {
    private val _appList = MutableLiveData<List<AppInfo.Item>>()
    val appList: LiveData<List<AppInfo.Item>> = _appList

    // Posts the installed apps other than this one and the system's, read off the main thread.
    fun searchAppsInfo() {
        val context = Utils.app
        thread {
            val pm = context.packageManager
            // postValue hands the list over to the main thread, since a LiveData value cannot be
            // set from this worker thread.
            _appList.postValue(pm.getInstalledApplications(0).filter {
                it.packageName != context.packageName && it.flags and ApplicationInfo.FLAG_SYSTEM == 0
            }.map { AppInfo.Item(it.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm), false) })
        }
    }
}
