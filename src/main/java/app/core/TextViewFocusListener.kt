/*
 * Restyles the view that changed focus, which must be a TextView with a GradientDrawable
 * background. Both modes paint the same focused state. They differ only on focus loss: mode 0
 * leaves a faint theme-tinted fill with full-strength text, and every other mode clears the fill
 * and dims the text.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * No view is captured, so one instance can be attached to many views.
 */
class TextViewFocusListener(
    private val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // The casts run on every event, and a background that is not a GradientDrawable
                // throws before any styling is done.
                val t = v.background as GradientDrawable
                if (hasFocus) {
                    // The light theme darkens the theme colour and uses alpha 224. Otherwise the alpha
                    // is videoCardThemeAlpha scaled to 0 to 255.
                    val off = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val tfaf = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.setAlphaColor(off, (tfaf * 255).toInt(), Color.red(off), Color.green(off), t)
                    (v as TextView).setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // The idle fill is translucent dark in the light theme and translucent light
                    // otherwise, never fully transparent as in the other mode.
                    t.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF)
                    (v as TextView).setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                }
            }
            else -> {
                val t = v.background as GradientDrawable
                if (hasFocus) {
                    val off = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val tfaf = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.setAlphaColor(off, (tfaf * 255).toInt(), Color.red(off), Color.green(off), t)
                    (v as TextView).setTextColor(0xF5FFFFFF.toInt())
                } else {
                    t.setColor(Color.TRANSPARENT)
                    val tv = v as TextView
                    // These idle text colours are the same values ButtonFocusListener uses for an
                    // unfocused icon tint.
                    tv.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else (-1375731713).toInt())
                }
            }
        }
    }
}
