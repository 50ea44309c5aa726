/*
 * Styles a text view's rounded background on focus changes. Focus gives a tinted fill from the
 * given color plus a scaled contrasting border. Blur clears fill and border and sets the text to
 * either the theme color or plain dark or light text.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class TextFocusStyler(
    private val textView: TextView,
    private val color: Int,
    private val style: StyleConfig,
    private val useAltColor: Boolean
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The background must be a GradientDrawable, or the cast throws.
        val bg = textView.getBackground() as GradientDrawable
        if (hasFocus) {
            DrawableUtils.applyStroke(color, 160, Color.red(color), Color.green(color), bg)
            val strokeColor = if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
            // The border width is 2 times style.scale, truncated. A scale of 1.5 gives a 3 px
            // border.
            bg.setStroke((2 * style.scale).toInt(), strokeColor)
            textView.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
        } else {
            bg.setColor(Color.TRANSPARENT)
            bg.setStroke(0, 0)
            // With useAltColor, blurred text uses the theme color, darkened on light themes.
            // Otherwise it uses the same neutral color as the focused state.
            textView.setTextColor(if (useAltColor) {
                if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            } else {
                if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
            })
        }
    }
}
