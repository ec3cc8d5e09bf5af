/*
 * Starts one of two endless animations on any View: a pulse that shrinks and grows around the
 * view's centre, or a rotation shake scaled by a strength factor. Neither function returns or
 * keeps its animation object.
 */
package com.jalmerio.ansquestion.view.widget

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.ScaleAnimation

object WidgetAnimations {
    fun startPulse(view: View) {
        // Scales both axes from 100% to 90%, pivoting at half the view's own width and height,
        // which is its centre.
        val animation: ScaleAnimation = ScaleAnimation(
                1f, 0.9f,
                1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.duration = 550;
        animation.repeatCount = Animation.INFINITE;
        // With INFINITE repeats, REVERSE makes each 550 ms pass run the other way, so the view
        // shrinks and then grows back without snapping to full size.
        animation.repeatMode = Animation.REVERSE;
        // The interpolator first moves slightly the opposite way, so each pass briefly overshoots
        // before it heads toward its target scale.
        animation.interpolator = AnticipateInterpolator();
        view.startAnimation(animation);
    }

    /**
     * strength multiplies every peak angle, so 0.5 gives ±4.5 degrees and 0 gives no visible
     * motion.
     */
    fun startShake(view: View, strength: Float) {
        val rotation = View.ROTATION
        // Animates rotation in degrees. With strength 1 the view tilts to -9, holds until 20%,
        // then alternates ±9 each 100 ms, ending at 0 after 1000 ms; repeats until cancelled.
        val animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofKeyframe(rotation,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -9f * strength),
                Keyframe.ofFloat(.2f, -9f * strength),
                Keyframe.ofFloat(.3f, 9f * strength),
                Keyframe.ofFloat(.4f, -9f * strength),
                Keyframe.ofFloat(.5f, 9f * strength),
                Keyframe.ofFloat(.6f, -9f * strength),
                Keyframe.ofFloat(.7f, 9f * strength),
                Keyframe.ofFloat(.8f, -9f * strength),
                Keyframe.ofFloat(.9f, 9f * strength),
                Keyframe.ofFloat(1f, 0f)))
        // Each repeat restarts at the 0 keyframe, which equals the end value, so the loops join
        // without a jump.
        animator.repeatCount = Animation.INFINITE
        animator.duration = 1000
        animator.start()
    }
}
