/*
 * Restyles a TextView that has a GradientDrawable background when its focus changes. Gaining focus
 * tints the background with the theme colour (darkened in the light theme) at a theme-dependent
 * alpha, and sets a fixed text colour. Losing focus restores the constructor's unfocusedColor and
 * picks the text colour by theme.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class FocusColorListener3(val unfocusedColor: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The view must have a GradientDrawable background and must be a TextView, or the casts
        // here and below throw ClassCastException.
        val tag = view.background as GradientDrawable
        if (hasFocus) {
            val color = if (AppPrefs.isLightTheme()) {
                AppPrefs.darkenColor(AppPrefs.themeColor())
            } else {
                AppPrefs.themeColor()
            }
            // The light theme uses a fixed alpha of 224 (0.88 × 255). The dark theme scales the preference
            // fraction to the same 0–255 range.
            val alpha = if (AppPrefs.isLightTheme()) {
                (0.88 * 255).toInt()
            } else {
                (AppPrefs.videoCardThemeAlpha() * 255).toInt()
            }
            DrawableUtils.tintGradient(
                color,
                alpha,
                Color.red(color),
                Color.green(color),
                tag,
            )
            (view as TextView).setTextColor(-167772161)
        } else {
            tag.setColor(this.unfocusedColor)
            (view as TextView).setTextColor(
                if (AppPrefs.isLightTheme()) -1728053248 else -905969665
            )
        }
    }
}
