/*
 * Copies each animated Float value into the target view's progress and invalidates the view so it
 * redraws; whatever kind is, the value is applied the same way.
 */
package app.core

import android.animation.ValueAnimator

class ProgressUpdateListener(
    val target: CircularProgressView2,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val p = animation.animatedValue as Float
                target.progress = p; target.invalidate()
            }
            else -> {
                val p = animation.animatedValue as Float
                target.progress = p; target.invalidate()
            }
        }
    }
}
