/*
 * Restyles settings-panel buttons when focus changes, in two forms chosen by the constructor. The
 * row form (modes 0 and 1, which are handled alike) paints a LinearLayout row and its badge text.
 * The icon form (mode 2) paints a FrameLayout tile, its icon tint and its label, then asks the
 * host panel to rebuild its search page and refresh the navigation highlight. Colours are read
 * from AppPrefs on every focus event, so a theme change takes effect on the next event without
 * recreating the listener.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class ButtonFocusListener : View.OnFocusChangeListener {
    private val mode: Int
    private val container: ViewGroup
    /**
     * Holds the SettingsPanel in the row form and the ImageView in the icon form. onFocusChange
     * casts it according to mode.
     */
    private val root: Any
    private val badgeTv: TextView
    private val host: SettingsPanel2

    constructor(container: FrameLayout, icon: ImageView, badgeTv: TextView, host: SettingsPanel2) {
        mode = 2
        this.container = container
        this.root = icon
        this.badgeTv = badgeTv
        this.host = host
    }

    /**
     * Callers must pass 0 or 1 here. Any other mode sends onFocusChange down the icon branch,
     * which casts the container to FrameLayout.
     */
    constructor(container: LinearLayout, badgeTv: TextView, host: SettingsPanel2, root: SettingsPanel, mode: Int) {
        this.mode = mode
        this.container = container
        this.badgeTv = badgeTv
        this.host = host
        this.root = root
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0, 1 -> {
                val row = container as LinearLayout
                val tv = root as SettingsPanel
                val bg = row.background as GradientDrawable

                if (hasFocus) {
                    // In the light theme the colour is darkened and the alpha is 0.88 * 255 = 224.
                    // Otherwise the card theme alpha is scaled to the 0 to 255 range.
                    val ac = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val af = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.setAlphaColor(ac, (af * 255).toInt(), Color.red(ac), Color.green(ac), bg)
                    badgeTv.setTextColor(0xF5FFFFFF.toInt())
                } else if (host.popup == null || tv.dirty) {
                    bg.setColor(Color.TRANSPARENT)
                    badgeTv.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }
            else -> {
                val tv = container as FrameLayout
                val icon = root as ImageView
                val bg = tv.background as GradientDrawable
                // The focused background is the accent at the card theme alpha (as the other
                // focused buttons of the panel).
                val bgColor = if (hasFocus) androidx.core.graphics.ColorUtils.setAlphaComponent(AppPrefs.accentColor(), (AppPrefs.videoCardThemeAlpha() * 255).toInt()) else (if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF)
                bg.setColor(bgColor)
                val iconTint = if (hasFocus) 0xF5FFFFFF.toInt() else (if (AppPrefs.isLightTheme()) 0x73000000 else (-1375731713).toInt())
                icon.setColorFilter(iconTint)
                badgeTv.setTextColor(if (hasFocus) 0xF5FFFFFF.toInt() else (if (AppPrefs.isLightTheme()) 0x73000000 else (-1375731713).toInt()))
                // The search page is rebuilt only when focus is gained, with false passed through.
                // The navigation highlight is updated on both gain and loss.
                if (hasFocus) host.buildSearchPage(false)
                host.updateNavHighlight()
            }
        }
    }
}
