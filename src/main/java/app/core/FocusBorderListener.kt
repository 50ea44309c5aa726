/*
 * Styles a label's GradientDrawable background when the watched view gains or loses focus. On
 * focus it applies the given color and alpha plus a theme-colored border; on blur it sets a plain
 * theme fill and no border.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class FocusBorderListener(
    val label: TextView,
    val alpha: Int,
    val color: Int,
    val settings: FilePickerDialog
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val bg = label.background as GradientDrawable
        if (hasFocus) {
            val r = Color.red(color)
            val g = Color.green(color)
            DrawableUtils.setColorWithAlpha(color, alpha, r, g, bg)
            // Border width is 2 units times the dialog's scale, truncated to pixels; for example,
            // a scale of 2.5 gives 5 px.
            val strokeVal = (2 * settings.scale).toInt()
            val strokeColor = if (AppPrefs.isLightTheme()) -570425344 else -167772161
            bg.setStroke(strokeVal, strokeColor)
        } else {
            val normalBg = if (AppPrefs.isLightTheme()) -1184016 else -14737633
            bg.setColor(normalBg)
            bg.setStroke(0, 0)
        }
    }
}
