/*
 * Paints a TextView's background and text for focus. When focused it uses the theme colour
 * (darkened in the light theme) as a translucent fill with near-white text. When unfocused it
 * restores a solid, theme-dependent fill. The selected flag, fixed at construction, decides
 * whether the idle text keeps normalColor or falls back to the theme's default text colour.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class TextFocusColorListener(
    private val normalColor: Int,
    private val textView: TextView,
    private val selected: Boolean
) : View.OnFocusChangeListener {

    /**
     * The view argument is ignored; only the textView given at construction is restyled. The
     * listener can therefore sit on one view and paint another.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val bg = textView.background as GradientDrawable
        if (hasFocus) {
            val focusBg = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            // The focused alpha is 224 in the light theme (0.88 * 255 truncated) and a fixed 120
            // otherwise.
            DrawableUtils.setAlphaColor(focusBg, if (AppPrefs.isLightTheme()) (0.88 * 255).toInt() else 120, Color.red(focusBg), Color.green(focusBg), bg)
            textView.setTextColor(0xF5FFFFFF.toInt())
        } else {
            bg.setColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
            textView.setTextColor(if (selected) normalColor else {
                if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
            })
        }
    }
}
