/*
 * Routes each frame of a ValueAnimator to one of eight kinds of target, chosen by the mode given
 * at construction. The payload is cast to the type its mode expects on every update, so a
 * mismatched mode and payload throws ClassCastException on the first frame. Most branches copy the
 * animated value into a property of the target and then invalidate or restyle it so the change
 * shows on that frame.
 */
package app.core

import android.animation.ValueAnimator
import android.widget.ProgressBar
import androidx.media3.ui.DefaultTimeBar
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.views.ChapterBarView

class AnimatorUpdateDispatcher(
    private val mode: Int,
    private val payload: Any
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Mode 4 reads the animated value as an Int, so its animator must be built with integer
        // values. Every other branch except mode 2 reads it as a Float.
        when (mode) {
            0 -> {
                val thumb = payload as ToggleView
                thumb.progress = (animator.animatedValue as Float)
                // Redraw so the new progress is painted on this frame.
                thumb.invalidate()
            }
            1 -> {
                val bar = payload as ChapterBarView
                bar.scrollOffset = (animator.animatedValue as Float)
                bar.invalidate()
            }
            2 -> {
                // media3's DefaultTimeBar scrubber scale step (private there): the scale takes the
                // animated value and only the seek bounds are redrawn, not the whole view.
                val view = payload as DefaultTimeBar
                // The method is looked up and made accessible on every frame. invoke passes the
                // view as receiver and the animator as the only argument, and a failed lookup
                // throws NoSuchMethodException.
                val step = DefaultTimeBar::class.java.getDeclaredMethod("lambda\$new\$1", ValueAnimator::class.java)
                step.isAccessible = true
                step.invoke(view, animator)
            }
            3 -> {
                val grid = payload as FavoritesGridView
                val spinner = grid.spinningView
                // A null spinningView makes the frame do nothing.
                if (spinner != null) spinner.rotation = (animator.animatedValue as Float)
            }
            4 -> {
                val bar = payload as ProgressBar
                bar.progress = (animator.animatedValue as Int)
            }
            5 -> {
                // Feed every progress ring the current animated value.
                val activity = payload as NativePlayerActivity
                val value = animator.animatedValue as Float
                // Every element of progressRings must be a ProgressRingView, or the cast throws
                // partway through the loop.
                for (v in activity.progressRings) (v as ProgressRingView).setProgress(value)
            }
            6 -> {
                val container = payload as SubtitleView
                container.alpha = (animator.animatedValue as Float)
                // applyStyle runs on every frame, after the new alpha has been set.
                container.applyStyle()
            }
            else -> {
                // Any mode above 6, or any negative mode, lands here. A RotatedTextView has its
                // text rotated rather than the whole view, and with no focused view nothing
                // changes.
                val controller = payload as RotatingFocusController
                controller.focusedView?.let { view ->
                    val rotation = animator.animatedValue as Float
                    if (view is RotatedTextView) view.textRotation = rotation
                    else view.rotation = rotation
                }
            }
        }
    }
}
