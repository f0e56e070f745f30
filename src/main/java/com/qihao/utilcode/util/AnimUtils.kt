package com.qihao.utilcode.util

object AnimUtils {
    // The distance that slides a view off the screen to the right.
    fun quitTranslationX(): Float = Utils.app.resources.displayMetrics.widthPixels.toFloat()
}
