package app.core

import android.animation.ValueAnimator

/**
 * The cast requires a float animator. Any other value type throws ClassCastException.
 */
class ProgressUpdateListener(
    val target: ProgressView,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val p = animation.animatedValue as Float
                target.setProgress(p)
            }
            else -> {
                val p = animation.animatedValue as Float
                target.setProgress(p)
            }
        }
    }
}
