/*
 * Styles one option of a single-choice list on focus changes: focus gives a theme-colour tint with
 * light text, and losing focus redraws the row by comparing its own value mine with selected.
 * Because selected is read from its holder on each call, whatever it holds when focus leaves
 * decides whether this row shows the check mark.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class SelectionStyler(
    val container   : LinearLayout,
    val themeColor  : Int,
    val check       : TextView,
    val subLabel    : TextView,
    val mine        : Int,
    val selected    : MutableInt,
    val inactiveBase: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {

        val bg = container.background as GradientDrawable

        if (hasFocus) {

            val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()

            DrawableUtils.tintGradient(
                themeColor,
                (a * 255).toInt(),
                Color.red(themeColor),
                Color.green(themeColor),
                bg
            )

            check.setTextColor(0xF5FFFFFF.toInt())
            subLabel.setTextColor(0xF5FFFFFF.toInt())

        } else {

            bg.setColor(Color.TRANSPARENT)

            // Selection is checked only on focus loss; a focused row looks the same whether or not
            // it is selected.
            val isSelected = mine == selected.value

            check.setTextColor(
                if (isSelected) themeColor else Color.TRANSPARENT
            )

            subLabel.setTextColor(
                if (isSelected) themeColor else inactiveBase
            )

            // Unselected rows get empty text as well as a transparent colour, so no mark remains.
            check.text = if (isSelected) "✓" else ""
        }
    }
}
