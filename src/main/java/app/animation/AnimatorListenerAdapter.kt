/*
 * Implements every Animator.AnimatorListener callback as an empty body, so subclasses override
 * only the callbacks they need.
 */
package app.animation

import android.animation.Animator

open class AnimatorListenerAdapter : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }
}
