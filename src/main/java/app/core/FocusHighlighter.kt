/*
 * Restyles a tab label each time its focus changes. The chosen tab index and an indicator flag go
 * into shared MutableInt holders. The label's rounded background and text color then switch
 * between a theme-tinted focused look and a translucent unfocused one. The two modes differ only
 * in the flag they write and in the unfocused text color.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

internal class FocusHighlighter(
    private val tabState: MutableInt,
    private val index: Int,
    private val indicatorState: MutableInt,
    private val label: TextView,
    private val pgcHome: PgcHomeView,
    private val mode: Int,
) : View.OnFocusChangeListener {

    /**
     * Runs on both focus gain and focus loss, so tabState and indicatorState are rewritten every
     * time. The label's background must be a GradientDrawable, or the cast throws
     * ClassCastException.
     */
    override fun onFocusChange(v: View, focused: Boolean) {
        when (mode) {
            0 -> {
                tabState.value = index
                indicatorState.value = 0
                val d = label.background as GradientDrawable
                // The radius follows the page scale: a scale of 1.5 gives 9 px.
                d.cornerRadius = 6f * pgcHome.scale
                if (focused) {
                    val tc = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // The alpha becomes 0-255. The light theme's 0.88 gives (0.88 * 255).toInt() = 224.
                    val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    // In the dark theme the alpha comes from videoCardThemeAlpha, so a value of
                    // 0.5 gives (0.5 * 255).toInt() = 127.
                    DrawableUtils.applyGradientColor(tc, (a * 255).toInt(), Color.red(tc), Color.green(tc), d)
                    label.setTextColor(-0xa000001)
                } else {
                    d.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF)
                    label.setTextColor(if (AppPrefs.isLightTheme()) -0x22000000 else -0xa000001)
                }
            }
            else -> {
                tabState.value = index
                // Modes other than 0 write 1 here, where mode 0 writes 0. Their unfocused text
                // color below also differs from mode 0.
                indicatorState.value = 1
                val d = label.background as GradientDrawable
                d.cornerRadius = 6f * pgcHome.scale
                if (focused) {
                    val tc = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.applyGradientColor(tc, (a * 255).toInt(), Color.red(tc), Color.green(tc), d)
                    label.setTextColor(-0xa000001)
                } else {
                    d.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF)
                    label.setTextColor(if (AppPrefs.isLightTheme()) -0x67000000 else -0x36000001)
                }
            }
        }
    }
}
