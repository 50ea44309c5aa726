/*
 * Reacts to focus on one group entry of a HomeTabView popup picker. Gaining focus records this
 * entry's position in the shared MutableInt, moves the group highlight, rebuilds the entry list in
 * container for this group and scrolls to the top. It then fills the title with the theme color.
 * Losing focus picks a look based on the same MutableInt, so the result depends on which entry was
 * focused last.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

class SelectionFocusListener2(
    val state: MutableInt,
    val position: Int,
    val items: List<PickerEntry>,
    val popup: PopupWindow,
    val scrollView: ScrollView,
    val titleView: TextView,
    val selected: Boolean,
    val highlights: ArrayList<TextView>,
    val container: LinearLayout,
    val list: ArrayList<TextView>,
    val navigator: HomeTabView,
    val tracker: ValueTransform
) : OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // The position is written before the highlight and list are rebuilt, so the helpers
            // and later blur events see it as current.
            state.value = position
            HomeTabView.updateGroupHighlight(position, highlights, selected)
            HomeTabView.fillEntryList(
                container,
                list,
                navigator,
                highlights,
                tracker,
                position,
                items,
                popup
            )
            // The rebuilt list starts scrolled to its first entry.
            scrollView.scrollTo(0, 0)
            val themeColor = if (AppPrefs.isLightTheme())
                AppPrefs.darkenColor(AppPrefs.themeColor())
            else
                AppPrefs.themeColor()
            // In the light theme the alpha is fixed: 0.88 * 255 = 224.4, truncated to 224.
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            val drawable = titleView.background as GradientDrawable
            // In the dark theme the alpha comes from videoCardThemeAlpha, so 0.5 gives 127 after
            // truncation.
            DrawableUtils.setColorWithAlpha(
                themeColor,
                (alpha * 255.0).toInt(),
                Color.red(themeColor),
                Color.green(themeColor),
                drawable
            )
            titleView.setTextColor(-167772161)
            return
        } else {
            // The entry that is currently chosen keeps a highlight while unfocused
            val isCurrent = selected && position == state.value
            val drawable = titleView.background as GradientDrawable
            drawable.setColor(
                if (isCurrent)
                    if (AppPrefs.isLightTheme()) 335544320 else 872415231
                else
                    0
            )
            // When selected is false, the text uses the same colors as the current entry,
            // whichever position is stored.
            titleView.setTextColor(
                if (selected && !isCurrent)
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                else
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
            )
            return
        }
    }
}
