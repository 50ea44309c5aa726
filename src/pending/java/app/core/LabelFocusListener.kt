/*
 * Styles a player option label on focus change. A focused label takes the palette color at
 * colorIndex, the label whose index matches item.value gets a faint theme-dependent fill, and any
 * other label turns transparent with 80% white text (alpha 204). Every branch sets a zero-width
 * stroke and re-reads the selection on each call.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.elvetix.bt.NativePlayerActivity

class LabelFocusListener(
    val label: TextView,
    val index: Int,
    val item: MutableInt,
    val activity: NativePlayerActivity,
    val colorIndex: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val bg = label.background as GradientDrawable
        val isSelected = index == item.value
        if (hasFocus) {
            bg.setColor(NativePlayerActivity.paletteColor(activity.palette, colorIndex))
            bg.setStroke(0, 0)
            label.setTextColor(Color.WHITE)
        } else if (isSelected) {
            bg.setColor(if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF)
            bg.setStroke(0, 0)
            label.setTextColor(Color.WHITE)
        } else {
            bg.setColor(Color.TRANSPARENT)
            bg.setStroke(0, 0)
            label.setTextColor(Color.argb((255 * 0.8f).toInt(), 255, 255, 255))
        }
    }
}
