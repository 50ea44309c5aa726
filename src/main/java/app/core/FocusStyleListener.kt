/*
 * Styles many kinds of tab and row views on focus change from one listener class, with mode
 * picking the branch and deciding what holder and owner are cast to. The tab branches for
 * DynamicFeedView (0), FollowingView (3) and HistorySidebarView (4) share one pattern: on focus
 * they fill the tab with the theme color and may switch to that tab, and on blur they stop the
 * focus controller's shake and mark only the selected tab. Other branches style list rows, picker
 * labels, colored chips, blur-container tabs and settings categories. Any mode above 7 hands the
 * work to the activity's styleTab.
 */
package app.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.elvetix.bt.UpSpaceActivity

class FocusStyleListener private constructor(
    val mode: Int,
    val holder: Any,
    val index: Int,
    val owner: Any
) : View.OnFocusChangeListener {

    /**
     * Fixes mode 1, with the view holder as holder and the feed view as owner.
     */
    constructor(adapter: MultiTypeAdapter, viewHolder: ItemViewHolder, index: Int, feedView: DynamicFeedView) : this(1, viewHolder, index, feedView)
    /**
     * The arguments are reordered: callback becomes holder and target becomes owner. For example,
     * mode 7 expects a SettingsPanel2 as callback and a TextView as target.
     */
    constructor(callback: KeyEvent.Callback, target: Any, index: Int, mode: Int) : this(mode, callback, index, target)

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Each branch casts holder and owner with as, so a mode paired with the wrong types throws
        // ClassCastException.
        when (mode) {
            0 -> {
                val tab = holder as RotatedTextView
                val feedView = owner as DynamicFeedView
                val focusController = feedView.focusController
                val index = index
                if (hasFocus) {
                    // The light theme darkens the theme color. Alpha is videoCardThemeAlpha in the
                    // dark theme and 0.88 in the light theme, so 255 * 0.88 gives 224.
                    val i = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    val alpha = (255 * d).toInt()
                    val background = tab.background as GradientDrawable
                    DrawableUtils.setArgbColor(i, alpha, Color.red(i), Color.green(i), background)
                    tab.setTextColor(0xF5FFFFFF.toInt())
                    // Focus alone switches tabs only when the alternate switching preference is
                    // off and no shake animation is running.
                    if (!AppPrefs.isTabSwitchAlternate() && !focusController.running) {
                        feedView.selectTab(index)
                    }
                } else {
                    // A running shake is stopped on blur so it does not keep going on a tab that
                    // has lost focus.
                    if (focusController.running) {
                        focusController.stopShake()
                    }
                    val background = tab.background as GradientDrawable
                    // Only the currently shown tab keeps a background, the overlay color for
                    // activeRegion, along with stronger text; every other tab turns transparent.
                    background.setColor(if (index == feedView.currentTab) MediaUtils.getOverlayColor(feedView.activeRegion) else 0)
                    tab.setTextColor(if (index == feedView.currentTab) (if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()))
                }
            }
            1 -> {
                val viewHolder = holder as ItemViewHolder
                val feedView = owner as DynamicFeedView
                val index = index
                // Row 0 is styled as the system row, and a row counts as selected when its id
                // equals the feed's selected id.
                val isSystem = index == 0
                val isSelected = feedView.selectedItemIdAt(index) == feedView.selectedItemId
                MultiTypeAdapter.styleRow(viewHolder, isSystem, hasFocus, isSelected)
            }
            2 -> {
                val view = holder as TextView
                val panel = owner as GroupPickerPanel
                val index = index
                // A new 8dp rounded drawable is made on each focus, and on blur the background is
                // removed entirely by setting null.
                val targetDrawable = if (hasFocus) {
                    GradientDrawable().apply { cornerRadius = (8 * panel.density) }
                } else {
                    null
                }
                if (hasFocus) {
                    val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    val alpha = (255 * d).toInt()
                    // In this mode index carries the color value itself and is tinted with the
                    // theme alpha.
                    DrawableUtils.setArgbColor(index, alpha, Color.red(index), Color.green(index), targetDrawable!!)
                }
                view.setBackground(targetDrawable)
                view.setTextColor(if (hasFocus) (if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt()) else (if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()))
            }
            // Same as mode 0, but for FollowingView and its selectedTab.
            3 -> {
                val tab = holder as RotatedTextView
                val followingView = owner as FollowingView
                val focusController = followingView.focusController
                val index = index
                if (hasFocus) {
                    val i = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    val alpha = (255 * d).toInt()
                    val background = tab.background as GradientDrawable
                    DrawableUtils.setArgbColor(i, alpha, Color.red(i), Color.green(i), background)
                    tab.setTextColor(0xF5FFFFFF.toInt())
                    if (!AppPrefs.isTabSwitchAlternate() && !focusController.running) {
                        followingView.selectTab(index)
                    }
                } else {
                    if (focusController.running) {
                        focusController.stopShake()
                    }
                    val background = tab.background as GradientDrawable
                    background.setColor(if (index == followingView.selectedTab) MediaUtils.getOverlayColor(followingView.activeRegion) else 0)
                    tab.setTextColor(if (index == followingView.selectedTab) (if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()))
                }
            }
            // Same as mode 0, but for HistorySidebarView, with the background read before the
            // branch.
            4 -> {
                val tab = holder as RotatedTextView
                val sidebar = owner as HistorySidebarView
                val focusController = sidebar.focusController
                val index = index
                val background = tab.background as GradientDrawable
                if (hasFocus) {
                    val i = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    val alpha = (255 * d).toInt()
                    DrawableUtils.setArgbColor(i, alpha, Color.red(i), Color.green(i), background)
                    tab.setTextColor(0xF5FFFFFF.toInt())
                    if (!AppPrefs.isTabSwitchAlternate() && !focusController.running) {
                        sidebar.selectTab(index)
                    }
                } else {
                    if (focusController.running) {
                        focusController.stopShake()
                    }
                    background.setColor(if (index == sidebar.selectedTab) MediaUtils.getOverlayColor(sidebar.activeRegion) else 0)
                    tab.setTextColor(if (index == sidebar.selectedTab) (if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()))
                }
            }
            5 -> {
                val view = holder as TextView
                // The owner is an optional focus color, and a null owner falls back to the theme
                // color at theme alpha, e.g. 0.88 in the light theme gives alpha 224.
                val color = owner as Int?
                val background = view.background as GradientDrawable
                if (hasFocus) {
                    val finalColor = color ?: run {
                        val i = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                        val alpha = (255 * d).toInt()
                        Color.argb(alpha, Color.red(i), Color.green(i), Color.blue(i))
                    }
                    background.setColor(finalColor)
                    view.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // On blur index is used as the resting background color.
                    background.setColor(index)
                    view.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }
            6 -> {
                val view = holder as TextView
                val container = owner as BlurContainer
                val index = index
                val background = view.background as GradientDrawable
                if (hasFocus) {
                    // A focused tab always gets the overlay color and bold text, whether or not it
                    // is selected.
                    background.setColor(BlurContainer.getOverlayColor())
                    view.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                    view.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    // getOrNull treats an index outside tabOrder as unselected instead of
                    // throwing.
                    val isSelected = container.tabOrder.getOrNull(index) == container.mode
                    background.setColor(if (isSelected) (if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF) else Color.TRANSPARENT)
                    view.setTextColor(if (isSelected) (if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()))
                    view.setTypeface(if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                }
            }
            7 -> {
                val panel = holder as SettingsPanel2
                val view = owner as TextView
                // While the panel is attached, focus changes leave the category labels untouched.
                if (!panel.attached) {
                    val index = index
                    val background = view.background as GradientDrawable
                    if (hasFocus) {
                        val i = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        val d = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                        val alpha = (255 * d).toInt()
                        DrawableUtils.setArgbColor(i, alpha, Color.red(i), Color.green(i), background)
                        view.setTextColor(0xF5FFFFFF.toInt())
                        // The category is opened on focus only under switch policy 0, when it is
                        // not already shown or a popup is open, and when no content session
                        // exists.
                        if (AppPrefs.tabSwitchPolicy() == 0 && (panel.selectedCategory != index || panel.popup != null) && panel.contentSession == null) {
                            panel.showCategory(index)
                        }
                    } else {
                        // The highlight holds only with no popup and when the content container
                        // does not hold focus; a null container counts as not focused.
                        val isSelected = index == panel.selectedCategory && panel.popup == null && panel.contentContainer2?.hasFocus() != true
                        background.setColor(if (isSelected) MediaUtils.getOverlayColor(panel.activeRegion) else 0)
                        view.setTextColor(panel.getDividerColor(isSelected))
                    }
                }
            }
            else -> {
                // Every mode other than 0 to 7 ends here.
                val activity = holder as UpSpaceActivity
                val view = owner as TextView
                val index = index
                activity.styleTab(index, view, hasFocus)
            }
        }
    }
}
