package com.cyvotro.tools.ui.sub.security

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cyvotro.tools.base.BaseViewModel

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

    fun searchAppsInfo(context: Context) {
    }

}
