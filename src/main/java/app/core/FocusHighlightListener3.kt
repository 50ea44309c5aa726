/*
 * Focus listener that restyles a container and its label in one of two ways, chosen by the
 * constructor. The three-argument form tints the container's existing GradientDrawable with the
 * given color on focus, clears it on blur and swaps the label between light text and the color.
 * The four-argument form builds a new rounded background on focus and removes it on blur.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elvetix.bt.VideoDetailActivity

internal class FocusHighlightListener3 private constructor(
    private val mode: Int, private val container: LinearLayout,
    private val label: TextView, private val color: Int
) : View.OnFocusChangeListener {

    constructor(color: Int, container: LinearLayout, label: TextView) : this(0, container, label, color)

    constructor(container: LinearLayout, label: TextView, activity: VideoDetailActivity, color: Int) : this(1, container, label, color)

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // The container's background must already be a GradientDrawable, or this cast
                // throws.
                val drawable = container.background as GradientDrawable
                if (hasFocus) {
                    // The light theme uses a fixed alpha of 0.88, which becomes 224 after scaling
                    // by 255 and truncating; other themes use the card alpha preference.
                    val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.applyArgbColor(color, (alpha * 255).toInt(), Color.red(color), Color.green(color), drawable)
                    label.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    drawable.setColor(0)
                    label.setTextColor(color)
                }
            }
            else -> {
                container.background = if (hasFocus) {
                    GradientDrawable().apply {
                        // The corner radius follows the activity's UI scale, so a scale of 1.0
                        // gives 8 px corners.
                        cornerRadius = VideoDetailActivity.uiScale * 8f
                        setColor(
                            VideoDetailActivity.withClampedAlpha(
                                this@FocusHighlightListener3.color,
                                (VideoDetailActivity.focusFillAlpha * 255).toInt()
                            )
                        )
                        setStroke(0, 0)
                    }
                } else null
                // Unfocused text is dimmed for the current theme, and focused text is near-opaque
                // white.
                label.setTextColor(when {
                    !hasFocus -> if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()
                    else -> 0xF5FFFFFF.toInt()
                })
            }
        }
    }
}
