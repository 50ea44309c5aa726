/*
 * Passes a float animation's value to a VideoDetailActivity. Mode 0 drives the activity's progress
 * and dim overlay, and every other mode sets the progress of each action label.
 */
package app.core

import android.animation.ValueAnimator
import com.elvetix.bt.VideoDetailActivity

internal class VideoDetailAnimListener(
    private val activity: VideoDetailActivity,
    private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // animatedValue must be a Float, or the cast throws. A value of 0.5 gives a dim
                // alpha of 0.42.
                val v = animation.animatedValue as Float
                activity.animationProgress = v
                activity.dimOverlay?.alpha = v * 0.84f
            }
            1 -> {
                val v = animation.animatedValue as Float
                for (l in activity.actionLabels) {
                    l.progress = v
                }
            }
            else -> {
                val v = animation.animatedValue as Float
                for (l in activity.actionLabels) {
                    l.progress = v
                }
            }
        }
    }
}
