/*
 * Shows a spinning loading indicator above a RecyclerView while its content loads. showIndicator
 * slides the content down by pullDistance and starts the SpinnerDrawable. finishLoading keeps the
 * spinner up for at least 500 ms before hideIndicator slides the content back and hides it. These
 * calls share visible, pending, startTime and hideTask, and a queued hideTask is cancelled
 * whenever the indicator is shown or hidden again.
 */
package app.core

import android.graphics.Color
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class OverlayLoader(
    host: FrameLayout,
    content: RecyclerView,
    private val offsetProvider: ItemSource,
) {

    @JvmField val contentView: View = content
    @JvmField val indicatorView: Indicator
    private val indicatorSize: Int
    /**
     * Both sizes scale with density: at density 2, pullDistance is 100 px and indicatorSize is 80
     * px.
     */
    @JvmField val pullDistance: Float
    @JvmField val interpolator = DecelerateInterpolator()

    @JvmField var visible: Boolean = false
    @JvmField var pending: Boolean = false
    @JvmField var startTime: Long = 0
    @JvmField var hideTask: AnimationRunnable? = null

    init {
        val density = host.resources.displayMetrics.density
        pullDistance = 50f * density
        indicatorSize = (40f * density).toInt()

        // The indicator starts GONE and is added to host at the top center. Later methods cast its
        // drawable to SpinnerDrawable.
        indicatorView = Indicator(host.context)
        indicatorView.visibility = View.GONE
        val lp = FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        host.addView(indicatorView, lp)
    }

    fun showIndicator() {
        // Any queued delayed hide is cancelled first, so calling this again during the minimum
        // display time keeps the spinner up.
        hideTask?.let { indicatorView.removeCallbacks(it) }
        hideTask = null
        if (visible) return
        val adapter = (contentView as? RecyclerView)?.adapter
        // An adapter with no items suppresses the indicator, but a missing adapter does not.
        if (adapter != null && adapter.itemCount == 0) {
            return
        }
        visible = true
        startTime = SystemClock.uptimeMillis()
        applyStyle()
        startSpinner()
        (contentView as? RecyclerView)?.scrollToPosition(0)
        contentView.animate()
            .translationY(pullDistance)
            .setDuration(180)
            .setInterpolator(interpolator)
            .start()
    }

    fun finishLoading(withAnimation: Boolean) {
        if (!visible) return
        if (!withAnimation) {
            hideIndicator(false)
            return
        }
        // A delayed hide is already queued, so a second call does not queue another.
        if (hideTask != null) return
        // The indicator stays on screen for at least minDuration
        val elapsed = SystemClock.uptimeMillis() - startTime
        val minDuration = 500L
        // If loading started 200 ms ago, delay is 300 and an AnimationRunnable is posted. If it
        // started 700 ms ago, delay is -200, clamped to 0, and the animated hide runs at once.
        var delay = minDuration - elapsed
        if (delay < 0) delay = 0
        if (delay > 0) {
            val task = AnimationRunnable(this, 0)
            hideTask = task
            indicatorView.postDelayed(task, delay)
        } else {
            hideIndicator(true)
        }
    }

    fun hideIndicator(animate: Boolean) {
        // Every flag is cleared and the spinner stopped before the content moves, so hasContent
        // can report true again right away when items exist.
        hideTask?.let { indicatorView.removeCallbacks(it) }
        hideTask = null
        visible = false
        pending = false
        indicatorView.animate().cancel()
        val dr = indicatorView.drawable as SpinnerDrawable
        dr.stop()
        indicatorView.visibility = View.GONE
        // Without animation, any running content animation is cancelled and the offset is snapped
        // to 0.
        if (!animate) {
            contentView.animate().cancel()
            contentView.translationY = 0f
            return
        }
        contentView.animate()
            .translationY(0f)
            .setDuration(180)
            .setInterpolator(interpolator)
            .withEndAction(AnimationRunnable(this, 1))
            .start()
    }

    fun startSpinner() {
        val dr = indicatorView.drawable as SpinnerDrawable
        val dState = dr.state
        val curve = dr.state
        dState.showArrow = true
        dr.invalidateSelf()
        curve.arrowScale = 1.0f
        dr.invalidateSelf()
        curve.startTrim = 0f
        curve.endTrim = 0f
        dr.invalidateSelf()
        curve.rotation = 0f
        dr.invalidateSelf()
        indicatorView.alpha = 1.0f
        if (!dr.animator.isRunning) {
            dr.start()
        }
        indicatorView.visibility = View.VISIBLE
        indicatorView.bringToFront()
    }

    fun applyStyle() {
        val baseColor = if (AppPrefs.isLightTheme()) {
            AppPrefs.darkenColor(AppPrefs.themeColor())
        } else {
            AppPrefs.themeColor()
        }
        // A theme color with alpha below 0x20, that is under 32 of 255, is replaced by a fixed
        // color that depends on the theme.
        val color = if (Color.alpha(baseColor) < 0x20) {
            if (AppPrefs.isLightTheme()) -0x22000000 else -0xa000001
        } else {
            baseColor
        }
        val drawable = indicatorView.drawable as SpinnerDrawable
        drawable.state.colors = intArrayOf(color)
        drawable.state.setColorIndex(0)
        drawable.state.setColorIndex(0)
        drawable.invalidateSelf()
        val lp = indicatorView.layoutParams as FrameLayout.LayoutParams
        // The margin centers the indicator in the gap below the provider's offset: with
        // pullDistance 100 and indicatorSize 80 it adds 10 px. The provider's value must be an
        // Int, or the cast throws.
        lp.topMargin = offsetProvider.invoke() as Int + ((pullDistance - indicatorSize) / 2f).toInt()
        indicatorView.requestLayout()
        indicatorView.visibility = View.VISIBLE
        indicatorView.bringToFront()
    }

    /**
     * Unlike hideIndicator, this leaves visible, pending and hideTask unchanged and always
     * animates the content back.
     */
    fun hideQuick() {
        indicatorView.animate().cancel()
        val dr = indicatorView.drawable as SpinnerDrawable
        dr.stop()
        indicatorView.visibility = View.GONE
        contentView.animate()
            .translationY(0f)
            .setDuration(180)
            .setInterpolator(interpolator)
            .start()
    }

    fun hasContent(): Boolean {
        // Returns false while the indicator is visible or pending. Otherwise it returns true when
        // there is no adapter or when the adapter has items.
        if (visible || pending) return false
        val adapter = (contentView as? RecyclerView)?.adapter
        return adapter == null || adapter.itemCount > 0
    }
}
