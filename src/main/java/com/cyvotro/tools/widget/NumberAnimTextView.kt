package com.cyvotro.tools.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// A text view that counts up to a number, shown in a given format.
class NumberAnimTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var lastNumber = 0f

    // fromZero false counts on from the number shown last.
    fun showNumberWithAnimation(number: Float, format: String, fromZero: Boolean = true) {
        val animator = ValueAnimator.ofFloat(if (fromZero) 0f else lastNumber, number).setDuration(1000)
        animator.addUpdateListener { text = String.format(format, it.animatedValue as Float) }
        lastNumber = number
        animator.start()
    }
}
