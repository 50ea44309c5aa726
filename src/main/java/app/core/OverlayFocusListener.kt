package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Focus fill of a popup row (kind 1, the history delete row): focused, the row takes [color] at
 * [alpha] (0..255); otherwise it has no fill. The row's background is a GradientDrawable.
 */
class OverlayFocusListener(val alpha: Int, val color: Int, val kind: Int, val row: View) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val bg = row.background as GradientDrawable
        if (hasFocus) {
            DrawableUtil.setArgbColor(color, alpha, Color.red(color), Color.green(color), bg)
        } else {
            bg.setColor(0)
        }
    }
}
