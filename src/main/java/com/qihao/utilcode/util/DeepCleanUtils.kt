/*
 * Answers one question for the cleaner: whether the app holds the storage grant that its Android
 * version requires.
 */
package com.qihao.utilcode.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat

object DeepCleanUtils {
    // True when the app may read other apps' files on shared storage.
    fun isSupported(context: Context?): Boolean {
        if (context == null) return false
        // On R and later only all-files access counts, and the context is not used; older versions
        // need READ_EXTERNAL_STORAGE granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        }
    }
}
