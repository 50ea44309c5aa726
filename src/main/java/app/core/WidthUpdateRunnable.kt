/*
 * Sets a child view's width as a fraction, scale, of a reference width. The widths are read when
 * run is called, so the result is only meaningful after the reference views have been laid out.
 * Mode 0 sizes a profile's experience bar fill against its track, and any other mode sizes a video
 * card's top progress bar against its parent.
 */
package app.core

import android.view.ViewGroup
import android.widget.FrameLayout

class WidthUpdateRunnable(
    private val target: ViewGroup,
    private val scale: Float,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Size the experience bar fill as a fraction of its track.
                val profile = target as ProfileView
                val lp = profile.expBarFill.layoutParams as FrameLayout.LayoutParams
                // For example, a 300 px track with scale 0.25 gives a 75 px fill, and toInt
                // truncates any fraction.
                lp.width = (profile.expBarTrack.width * scale).toInt()
                profile.expBarFill.layoutParams = lp
            }
            else -> {
                val progress = target as VideoCardView
                // If the bar's parent is not a FrameLayout, the run does nothing.
                val parent = progress.topProgress.parent as? FrameLayout ?: return
                val lp = progress.topProgress.layoutParams as FrameLayout.LayoutParams
                val pw = parent.width
                // The width is at least 16 times the card's own scale, then capped at the parent
                // width. For example, pw 200, fraction 0.05 and card scale 2 give max(32, 10) =
                // 32, which stays under 200. With pw 20 the result would be capped to 20.
                val min = ((16f * progress.scale).toInt()).coerceAtLeast((pw * scale).toInt())
                lp.width = if (min > pw) pw else min
                progress.topProgress.layoutParams = lp
            }
        }
    }
}
