/*
 * Cross-fades two text views from an animator's Float value, keeping alpha between 0.25 and 1.
 */
package app.core

import android.animation.ValueAnimator
import android.widget.TextView

class CrossfadeListener(
    private val fadeInView: TextView,
    private val fadeOutView: TextView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float

        // At value 0.4 the incoming view gets 0.55 and the outgoing 0.7.
        fadeInView.alpha = 0.25f + value * 0.75f
        fadeOutView.alpha = 0.25f + (1f - value) * 0.75f
    }
}
