/*
 * Applies focus styling to a tab inside one of three containers, chosen by option. Option 0
 * delegates to ViewUtils on a LinearLayout, and option 1 to the MessageCenterView. Any other value
 * styles a CalendarView day tab directly.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class TabFocusListener2(private val target: ViewGroup, private val index: Int, private val option: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (option) {
            0 -> ViewUtils.applyTabFocus(index, target as LinearLayout, hasFocus)
            // Otherwise the tab gets a theme glow on focus, and gaining focus on a day with a
            // non-null key invokes the calendar listener unless the alternate tab-switch mode is
            // on. Losing focus restores a transparent background and full-strength text.
            1 -> (target as MessageCenterView).updateTabStyle(index, hasFocus)
            else -> with (target as CalendarView) { val background = view.background as GradientDrawable; val key = dayKeys[index]; if (hasFocus) { val focusColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor(); DrawableUtils.applyGlowBorder(focusColor, ((if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()) * 255).toInt(), Color.red(focusColor), Color.green(focusColor), background); (view as TextView).setTextColor(0xF5FFFFFF.toInt()); if (key != null && !AppPrefs.isTabSwitchAlternate()) listener.invoke(key) } else { background.setColor(Color.TRANSPARENT); (view as TextView).setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) } } }
    }
}
