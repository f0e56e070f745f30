/*
 * Shows a short toast from a string resource, using the application context.
 */
package com.qihao.utilcode.util

import android.widget.Toast

object ToastUtils {
    fun showShort(resId: Int) {
        Toast.makeText(Utils.app, resId, Toast.LENGTH_SHORT).show()
    }
}
