package app.core

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * Focus styling of the search page's text controls, by kind: 11 a full-keyboard key, 14 a T9 key,
 * 12 a key-style button (clear, backspace, T9, full, search), 13 the history clear button, 15 a
 * suggestion row, 16 a history entry, 6 a result tab ([index] is its place in
 * [BlurContainer.tabOrder]). A focused control gets the accent fill
 * ([BlurContainer.getOverlayColor]) and bold text; on blur it goes back to its resting look. Every
 * view's background is the GradientDrawable it was built with.
 */
class SearchFocusListener(
    val kind: Int,
    val owner: BlurContainer,
    val view: TextView,
    val index: Int = -1,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val lightTheme = AppPrefs.isLightTheme()
        val bg = view.background as GradientDrawable
        if (hasFocus) {
            bg.setColor(BlurContainer.getOverlayColor())
            view.setTextColor(if (lightTheme) -0x22000000 else -0xa000001)
            view.typeface = Typeface.DEFAULT_BOLD
            return
        }
        when (kind) {
            // Keys and key buttons keep their light fill.
            11, 12, 14 -> {
                bg.setColor(if (lightTheme) 0x14000000 else 0x33FFFFFF)
                view.setTextColor(if (lightTheme) 0x73000000 else -0x52000001)
            }
            // The clear button is a plain hint-coloured label.
            13 -> {
                bg.setColor(0)
                view.setTextColor(if (lightTheme) 0x42000000 else 0x5CFFFFFF)
                view.typeface = Typeface.DEFAULT
            }
            // The shown tab keeps its fill and bold text, as refreshSortTabs draws it.
            6 -> {
                val selected = owner.tabOrder.getOrNull(index) == owner.mode
                bg.setColor(if (selected) (if (lightTheme) 0x14000000 else 0x33FFFFFF) else 0)
                view.setTextColor(
                    if (selected) (if (lightTheme) -0x22000000 else -0xa000001) else (if (lightTheme) 0x73000000 else -0x52000001),
                )
                view.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
            // Suggestion rows and history entries have no fill at rest.
            else -> {
                bg.setColor(0)
                view.setTextColor(if (lightTheme) 0x73000000 else -0x52000001)
                view.typeface = Typeface.DEFAULT
            }
        }
    }
}
