/*
 * Highlights a settings row while a view holds focus; the focused view v and the row being painted
 * may differ. Styles 0 and 1 run the same code: on focus the row's GradientDrawable gets the theme
 * colour, darkened first in the light theme, and on blur the fill turns transparent. Every other
 * style hands the row, a theme-dependent base colour and the focus flag to
 * ViewUtils.applyFocusTint.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout

/** 行焦点高亮：style 0/1 填充背景，其余切换边框 */
class HighlightFocusListener(
    private val row: LinearLayout, private val style: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (style) {
            1 -> {
                // The row, not v, must carry a GradientDrawable background, or this cast throws.
                val bg = row.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // In the light theme alpha is 0.88, and 0.88 × 255 truncates to 224. Otherwise the
                    // card theme alpha is used.
                    val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.applyFocusFill(c, (a * 255).toInt(), Color.red(c), Color.green(c), bg)
                } else { bg.setColor(Color.TRANSPARENT) }
            }
            0 -> {
                val bg = row.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.applyFocusFill(c, (a * 255).toInt(), Color.red(c), Color.green(c), bg)
                } else { bg.setColor(Color.TRANSPARENT) }
            }
            else -> {
                // These are the same base colours SettingsPanel uses for unchecked chip borders.
                val baseColor = if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt()
                ViewUtils.applyFocusTint(baseColor, row, hasFocus)
            }
        }
    }
}
