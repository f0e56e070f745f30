package com.cyvotro.tools.ui.sub.clean

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.animation.CacheCleaner
import app.animation.CacheScanner
import app.animation.DecimalCalculator
import com.cyvotro.tools.base.BaseViewModel
import com.qihao.utilcode.util.SpUtils
import com.qihao.utilcode.util.TimeUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import kotlin.concurrent.thread

// An app in the cleaning list: its scanned cache, that size in the page's unit, and its check box.
class CacheApp(val scanner: CacheScanner, val size: Double) {
    var checked = false
}

class CleaningViewModel : BaseViewModel() {

    companion object {
        // A clean that finished within this span makes a new clean go straight to the finish page.
        const val CLEAN_AGAIN_SPAN_MILLIS = 3 * 60 * 1000L
        private const val PROGRESS_STEP_MILLIS = 30L
        private val UNITS = listOf("B", "KB", "MB", "GB", "TB")
    }

    private val _cacheSize = MutableLiveData<Map<String, Any>>()
    val cacheSize: LiveData<Map<String, Any>> = _cacheSize
    private val _progressInt = MutableLiveData<Int>()
    val progressInt: LiveData<Int> = _progressInt
    private val _appList = MutableLiveData<List<CacheApp>>()
    val appList: LiveData<List<CacheApp>> = _appList

    private var scanned: List<CacheScanner> = emptyList()

    // Scans the other installed apps' cache folders off the main thread and posts their total size.
    fun getCacheFile(activity: Activity) {
        val pm = activity.packageManager
        val own = activity.packageName
        thread {
            scanned = pm.getInstalledApplications(0).filter { it.packageName != own }.map {
                CacheScanner().apply { scanAppCache(it.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm)) }
            }.filter { it.cacheSize > 0 }
            var total = 0.0
            scanned.forEach { total = DecimalCalculator.add(total, CacheCleaner.calculateSize(File(it.cachePath))) }
            _cacheSize.postValue(CacheCleaner.formatSize(total))
        }
    }

    // Posts the apps that have a cache, each size taken to the unit of the total in formatSize's steps.
    fun searchAppsInfo() {
        val steps = UNITS.indexOf(cacheSize.value?.get("unit"))
        _appList.postValue(scanned.map { app ->
            var size = app.cacheSize.toDouble()
            for (step in 0 until steps) {
                size = DecimalCalculator.divide(size, if (step == 0) 1000.0 else 1024.0, 2)
            }
            CacheApp(app, size)
        })
    }

    fun cleanupProgress(from: Int, to: Int): Job = viewModelScope.launch {
        for (progress in from..to) {
            _progressInt.value = progress
            delay(PROGRESS_STEP_MILLIS)
        }
    }

    fun isSatisfyRequire(): Boolean = SpUtils.getBoolean("clean_finish_key", false) &&
        TimeUtils.now() - SpUtils.getLong("clean_finish_time_key") < CLEAN_AGAIN_SPAN_MILLIS

    // Clears the app's own caches and the checked apps' cache folders.
    fun clearAll(activity: Activity) {
        val paths = appList.value.orEmpty().filter { it.checked }.map { it.scanner.cachePath }
        CacheCleaner.clearAll(activity, *paths.toTypedArray())
    }
}
