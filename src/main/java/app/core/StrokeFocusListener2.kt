/*
 * Toggles a note TextView's GradientDrawable between two fills. When focused it uses colorVal at
 * alpha 140; when idle it uses a solid fill that depends on the theme. Mode 0 also switches the
 * text colour, while any other mode leaves the text alone and uses a different light-theme idle
 * fill. Every branch sets the stroke to zero width, so a border set elsewhere is removed on the
 * first focus change.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class StrokeFocusListener2(
    private val noteView: TextView,
    private val colorVal: Int,
    private val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The drawable is changed in place, so every view holding this same drawable instance
        // changes with it.
        val d = noteView.background as GradientDrawable
        when (mode) {
            0 -> {
                if (hasFocus) {
                    DrawableUtils.setAlphaColor(colorVal, 140, Color.red(colorVal), Color.green(colorVal), d)
                    d.setStroke(0, 0)
                    noteView.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    d.setColor(if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF1F1F1F.toInt())
                    d.setStroke(0, 0)
                    noteView.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                }
            }
            else -> {
                if (hasFocus) {
                    DrawableUtils.setAlphaColor(colorVal, 140, Color.red(colorVal), Color.green(colorVal), d)
                    d.setStroke(0, 0)
                } else {
                    d.setColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
                    d.setStroke(0, 0)
                }
            }
        }
    }
}
