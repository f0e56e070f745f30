/*
 * Starts preset animations on a View. Most build legacy view Animations and hand them to
 * startAnimation, which changes only how the view is drawn. wobble instead drives the real scaleX,
 * scaleY and rotation properties through ObjectAnimator. Each call starts at once and shares no
 * state with the others.
 */
package app.animation

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import kotlin.jvm.JvmStatic

object ViewAnimator {

    @JvmStatic
    fun pulseScale(v: View) {
        // Scales from 0.2x to 3x about the view's centre. repeatCount 10 gives 11 passes of 100 ms
        // in alternating directions, about 1.1 s in all.
        val scaleAnimation = ScaleAnimation(
            0.2f,
            3.0f,
            0.2f,
            3.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.duration = 100
        scaleAnimation.repeatCount = 10
        scaleAnimation.repeatMode = Animation.REVERSE
        v.startAnimation(scaleAnimation)
    }


    fun slideLoop(v: View) {
        // Moves diagonally by 30% of the parent's width and height over 1 s. With repeatCount 0 it
        // plays once, so REVERSE has no effect.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0.3f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0.3f
        )
        animation.duration = 1000
        animation.repeatCount = 0
        animation.repeatMode = Animation.REVERSE
        v.startAnimation(animation)
    }

    fun wobble(
        view: View,
        zoom_in: Float,
        zoom_out: Float,
        max_wobble_deg: Float,
        dur: Long
    ) {
        // Keyframe fractions are shares of dur. Scale goes from 1 to zoom_in at a quarter, holds
        // zoom_out from half to three quarters, then returns to 1. Rotation flips sign every
        // tenth; with dur 1000 that is every 100 ms.
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, zoom_in),
                Keyframe.ofFloat(0.5f, zoom_out),
                Keyframe.ofFloat(0.75f, zoom_out),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, zoom_in),
                Keyframe.ofFloat(0.5f, zoom_out),
                Keyframe.ofFloat(0.75f, zoom_out),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -max_wobble_deg),
                Keyframe.ofFloat(0.2f, max_wobble_deg),
                Keyframe.ofFloat(0.3f, -max_wobble_deg),
                Keyframe.ofFloat(0.4f, max_wobble_deg),
                Keyframe.ofFloat(0.5f, -max_wobble_deg),
                Keyframe.ofFloat(0.6f, max_wobble_deg),
                Keyframe.ofFloat(0.7f, -max_wobble_deg),
                Keyframe.ofFloat(0.8f, max_wobble_deg),
                Keyframe.ofFloat(0.9f, -max_wobble_deg),
                Keyframe.ofFloat(1f, 0f)
            )
        )
        // Because real properties are animated and the last keyframes are scale 1 and rotation 0,
        // the view ends unscaled and unrotated.
        animator.duration = dur
        animator.start()
    }

    fun spin(v: View) {
        // Turns a full circle about the centre. With 11 passes of 1 s alternating direction, it
        // swings back and forth for about 11 s.
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.duration = 1000
        rotateAnimation.repeatCount = 10 //旋转
        rotateAnimation.repeatMode = RotateAnimation.REVERSE
        v.startAnimation(rotateAnimation)
    }

    fun scaleAndSpin(v: View) {
        val scaleAnimation = ScaleAnimation(
            0.2f,
            3.0f,
            0.2f,
            3.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.duration = 100
        scaleAnimation.repeatCount = 0
        scaleAnimation.repeatMode = Animation.REVERSE

        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.duration = 1000
        rotateAnimation.repeatCount = 0 //旋转
        rotateAnimation.repeatMode = RotateAnimation.REVERSE

        // false lets each child keep its own timing. Both start together: the 100 ms scale ends
        // long before the 1 s rotation.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(rotateAnimation)
        v.startAnimation(animationSet)
    }

    fun fadeIn(v: View) {
        // Fades from 20% to full opacity in 300 ms, once.
        val alphaAnimation = AlphaAnimation(0.2f, 1.0f)
        alphaAnimation.duration = 300
        alphaAnimation.repeatCount = 0
        alphaAnimation.repeatMode = AlphaAnimation.REVERSE
        v.startAnimation(alphaAnimation)
    }

    fun scaleAndRotate(view: View, fromScale: Float, toScale: Float, rotate: Float, dur: Long) {

        // This constructor has no pivot arguments, so scaling grows from the view's top-left
        // corner rather than its centre.
        val scaleAnimation: Animation = ScaleAnimation(
            fromScale,
            toScale,
            fromScale,
            toScale
        )

        val rotateAnimation: Animation = RotateAnimation(
            -rotate,
            rotate,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        scaleAnimation.duration = dur

        // Each swing between -rotate and rotate takes a tenth of dur, over 11 passes. With dur
        // 1000 that is 100 ms each, 1100 ms in all, outlasting the scale by 100 ms. Integer
        // division makes dur below 10 give 0.
        rotateAnimation.duration = dur / 10
        rotateAnimation.repeatMode = Animation.REVERSE
        rotateAnimation.repeatCount = 10

        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(rotateAnimation)
        view.startAnimation(animationSet)

    }

}
