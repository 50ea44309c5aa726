/*
 * Draws a 2dp border on a framed option to show focus and selection. The border takes the accent
 * colour while the view is focused, a high-contrast theme colour when the frame's index equals the
 * shared selection, and transparent otherwise. Focus takes precedence over selection, and style 0
 * and every other style run identical code.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout

/** 根据焦点与选中状态更新边框颜色 */
class StrokeFocusListener(
    private val frame: FrameLayout,
    private val host: SettingsPanel2,
    private val index: Int,
    private val selection: MutableInt,
    private val style: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (style) {
            0 -> {
                val drawable = frame.background as GradientDrawable
                val sw = (2 * host.density).toInt()
                val strokeColor = when {
                    hasFocus -> SettingsPanel.accentColor()
                    // Selection is read from the shared MutableInt at each focus change, so a
                    // frame whose index was just selected shows the selected colour once it loses
                    // focus.
                    index == selection.value -> if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                    else -> Color.TRANSPARENT
                }
                drawable.setStroke(sw, strokeColor)
            }
            else -> {
                val drawable = frame.background as GradientDrawable
                val sw = (2 * host.density).toInt()
                val strokeColor = when {
                    hasFocus -> SettingsPanel.accentColor()
                    index == selection.value -> if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                    else -> Color.TRANSPARENT
                }
                drawable.setStroke(sw, strokeColor)
            }
        }
    }
}
