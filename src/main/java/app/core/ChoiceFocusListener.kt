/*
 * Drives a text button's look from focus: gaining focus fills its GradientDrawable background with
 * the accent colour, turns the text near-white and may run an action. Losing focus cancels any
 * pending rb post when snap is set, then clears the fill, except for UsageView range buttons.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/** 焦点变化时切换按钮背景与文字颜色 */
class ChoiceFocusListener(
    private val toggle: Boolean,
    private val action: ItemSource,
    private val snap: Boolean,
    private val rb: TaskDispatcher,
    private val bvh: UsageView
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val bg = v.background as GradientDrawable
        if (hasFocus) {
            val accentColor = SettingsPanel.accentColor()
            val focusAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            DrawableUtils.applyFocusFill(accentColor, (focusAlpha * 255).toInt(), Color.red(accentColor), Color.green(accentColor), bg)
            (v as TextView).setTextColor(0xF5FFFFFF.toInt())
            // Focus alone runs the action only while the alternate tab-switch preference is off.
            if (toggle && !AppPrefs.isTabSwitchAlternate()) action.invoke()
        } else {
            if (snap) v.removeCallbacks(rb)
            val rbs = bvh.rangeButtons
            // Range buttons are matched by identity; their colours are left to updateRangeButtons,
            // so the transparent reset below is skipped for them.
            if (rbs.any { it === v }) { bvh.updateRangeButtons(); return }
            bg.setColor(Color.TRANSPARENT)
            (v as TextView).setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
        }
    }
}
