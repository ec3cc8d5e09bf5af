package com.jalmerio.ansquestion.view.widget

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.ScaleAnimation

object WidgetAnimations {
    fun startPulse(rl_answer_layout: View) {
        // Scales to 90% about the centre in 550 ms and back, forever. AnticipateInterpolator first
        // swings slightly above full size.
        val view: ScaleAnimation = ScaleAnimation(
                1f, 0.9f,
                1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        view.duration = 550;
        view.repeatCount = Animation.INFINITE;
        view.repeatMode = Animation.REVERSE;
        view.interpolator = AnticipateInterpolator();
        rl_answer_layout.startAnimation(view);
    }

    fun startShake(view: View, shakeTemp: Float) {
        val translationX = View.ROTATION
        // Animates rotation in degrees. With shakeTemp 1 the view tilts to -9, holds until 20%,
        // then alternates ±9 each 100 ms, ending at 0 after 1000 ms; repeats until cancelled.
        val animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofKeyframe(translationX,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -9f * shakeTemp),
                Keyframe.ofFloat(.2f, -9f * shakeTemp),
                Keyframe.ofFloat(.3f, 9f * shakeTemp),
                Keyframe.ofFloat(.4f, -9f * shakeTemp),
                Keyframe.ofFloat(.5f, 9f * shakeTemp),
                Keyframe.ofFloat(.6f, -9f * shakeTemp),
                Keyframe.ofFloat(.7f, 9f * shakeTemp),
                Keyframe.ofFloat(.8f, -9f * shakeTemp),
                Keyframe.ofFloat(.9f, 9f * shakeTemp),
                Keyframe.ofFloat(1f, 0f)))
        animator.repeatCount = Animation.INFINITE
        animator.duration = 1000
        animator.start()
    }
}
