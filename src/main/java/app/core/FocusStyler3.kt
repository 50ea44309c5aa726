/*
 * Recolors a focusable tab, chip or card when it gains or loses focus, using one of ten styling
 * branches chosen by the integer mode fixed at construction. Each constructor stores its three
 * arguments into first, second and third in a different slot order, so one slot holds different
 * types from mode to mode, and onFocusChange casts them back for the active branch. On focus, most
 * branches tint a GradientDrawable background with the theme color at an alpha taken from AppPrefs
 * and set near-opaque white text. On blur, most compare the item's key with the owner's current
 * selection, so the active item keeps a light fill or stronger text. Several branches also call
 * back into their owner to change its selection or focus state.
 */
package app.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvetix.bt.DynamicDetailActivity

/**
 * Focus listener shared by many screens; [mode] selects which kind of item is styled
 * and how [first], [second] and [third] are interpreted.
 */
class FocusStyler3 : View.OnFocusChangeListener {
    /**
     * Read on every focus change to pick the branch. The HomeTabView constructor fixes it at 5,
     * the others take it from the caller, and any value outside 0..8 falls to the else branch.
     */
    @JvmField
    val mode: Int
    /**
     * What this slot holds depends on the constructor: the drawable in the first one, the value
     * argument in the second, and the argument named other in the third and fourth.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?

    constructor(bg: GradientDrawable, iconView: ImageView, view: HomeTabView) {
        // Mode 5 casts first to the background drawable, second to the icon and third to the
        // HomeTabView, which is exactly the order this constructor fills.
        mode = 5
        first = bg
        second = iconView
        third = view
    }

    /**
     * The last plain argument goes to first, not to second, so callers must pass arguments in the
     * order that the chosen mode's casts expect.
     */
    constructor(group: ViewGroup, view: TextView, value: Any?, mode: Int) {
        this.mode = mode
        second = group
        third = view
        first = value
    }

    /**
     * Here third takes the TextView, second takes value and first takes other. If this order does
     * not match the mode's casts, the ClassCastException only appears on the first focus change.
     */
    constructor(view: TextView, value: Any?, other: Any?, mode: Int) {
        this.mode = mode
        third = view
        second = value
        first = other
    }

    /**
     * Untyped variant that stores second = value, first = other and third = extra, so the argument
     * order and the mode must agree with the branch's casts.
     */
    constructor(value: Any?, other: Any?, extra: Any?, mode: Int) {
        this.mode = mode
        second = value
        first = other
        third = extra
    }

    /**
     * Every branch casts the slots again on each call. The views' backgrounds must already be
     * GradientDrawable instances, or the unchecked casts throw.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // Mode 0 styles a tab on the detail screen, whose own drawable is held in first.
                val screen = second as DynamicDetailActivity
                val bg = first as GradientDrawable
                val tabTitle = third as TextView
            if (hasFocus) {
                // If the main image or the thumbnail strip held focus, both flags are cleared and
                // both borders are redrawn before this tab is highlighted.
                if (screen.mainFocused || screen.stripFocused) {
                    screen.mainFocused = false
                    screen.stripFocused = false
                    screen.updateThumbnailBorders()
                    screen.updateMainImageBorder()
                }
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                // Only this mode clamps the alpha to 28..120. In the light theme 0.88 * 255 = 224, which
                // becomes 120. Other modes pass the unclamped value.
                val alphaInt = (baseAlpha * 255).toInt().coerceIn(28, 120)
                // The light theme tints with darkenColor(themeColor()) and the dark theme with
                // themeColor() itself. The stroke below repeats the same choice.
                val baseColor = if (AppPrefs.isLightTheme()) {
                    AppPrefs.darkenColor(AppPrefs.themeColor())
                } else {
                    AppPrefs.themeColor()
                }
                DrawableUtils.tintGradient(
                    baseColor,
                    alphaInt,
                    Color.red(baseColor),
                    Color.green(baseColor),
                    bg
                )
                // The focused stroke is 2 times screen.scale, truncated by toInt; for example, a
                // scale of 1.5 gives 3. When unfocused it drops to 1 times scale.
                bg.setStroke(
                    (2 * screen.scale).toInt(),
                    if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                )
                tabTitle.setTextColor(0xF5_FFFFFF.toInt())
            } else {
                // Unfocused mode-0 tabs keep a faint fill and stroke instead of turning
                // transparent: black at alpha 0x14 in the light theme, white at alpha 0x33 in the
                // dark theme.
                bg.setColor(if (AppPrefs.isLightTheme()) 0x14_000000 else 0x33_FFFFFF)
                bg.setStroke(
                    (1 * screen.scale).toInt(),
                    if (AppPrefs.isLightTheme()) 0x1F_000000 else 0x33_FFFFFF
                )
                // Only literals with a top byte above 0x7F need toInt(); 0x73_000000 already fits
                // in an Int.
                tabTitle.setTextColor(if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt())
                }
            }
            1 -> {
                // Mode 1 styles a sort tab of the favorites grid, and first holds that tab's key.
                val tabKey = first as String
                val grid = second as FavoritesGridView
                val tabTitle = third as TextView
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                // Unlike mode 0, this alpha is not clamped: in the light theme 0.88 * 255 = 224.4,
                // which truncates to 224.
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    tabTitle.background as GradientDrawable
                )
                tabTitle.setTextColor(0xF5_FFFFFF.toInt())
                // Focusing selects this sort key at once unless isTabSwitchAlternate() returns
                // true.
                if (!AppPrefs.isTabSwitchAlternate()) grid.selectSortKey(tabKey)
                } else {
                (tabTitle.background as GradientDrawable).setColor(0x00000000)
                // On blur the background is cleared and the title is colored by whether this key
                // equals the grid's sortKey: the theme color when it is selected, dim text
                // otherwise.
                tabTitle.setTextColor(
                    if (grid.sortKey == tabKey) (if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(
                        AppPrefs.themeColor()
                    ) else AppPrefs.themeColor())
                    else if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt()
                )
                }
            }
            2 -> {
                // Mode 2 reads first as the FollowingView, second as the RelationTag and third as
                // the TextView whose background is tinted.
                val group = first as FollowingView
                val tab = second as RelationTag
                val card = third as TextView
                val tabBg = card.background as GradientDrawable
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    tabBg
                )
                card.setTextColor(0xF5_FFFFFF.toInt())
                } else {
                val tabId = tab.id
                val activeId = group.groupId
                // A tab counts as active only when groupId is non-null and equals the tab's id. A
                // null groupId leaves every tab transparent.
                tabBg.setColor(
                    if (activeId != null && tabId == activeId) {
                        if (AppPrefs.isLightTheme()) 0x14_000000 else 0x33_FFFFFF
                    } else {
                        0x00000000
                    }
                )
                // Blurred text color is the same for active and inactive tabs, so only the fill
                // marks the active one.
                card.setTextColor(if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt())
                }
            }
            3 -> {
                val bar = first as HistoryFilterBar
                val value = second as String
                val tabTitle = third as TextView
                // Styling is delegated to the bar. The chip counts as active when its value equals
                // "business:" plus the business filter or "range:" plus the range filter; for
                // example, a range filter of "7" matches the value "range:7".
                bar.styleChip(
                    tabTitle,
                    hasFocus,
                    value == "business:" + AppPrefs.INSTANCE.historyBusinessFilter() ||
                        value == "range:" + AppPrefs.INSTANCE.historyRangeFilter()
                )
            }
            4 -> {
                // In mode 4, bg holds the TextView and tabTitle holds the RankingRegion.
                val tab = first as HomeTabView
                val tabTitle = second as RankingRegion
                val bg = third as TextView
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    bg.background as GradientDrawable
                )
                bg.setTextColor(0xF5_FFFFFF.toInt())
                } else {
                val drawableBg = bg.background as GradientDrawable
                drawableBg.setColor(
                    if (tabTitle.rid == tab.rankingRid) {
                        if (AppPrefs.isLightTheme()) 0x14_000000 else 0x33_FFFFFF
                    } else {
                        0x00000000
                    }
                )
                bg.setTextColor(if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt())
                }
            }
            5 -> {
                val bg = first as GradientDrawable
                val iconView = second as ImageView
                val tab = third as HomeTabView
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    bg
                )
                // A focused icon scales to 1.1 and becomes fully opaque over 120 ms. Blur reverses
                // this to scale 1.0 and the tab's dimAlpha.
                iconView.animate().scaleX(1.1f).scaleY(1.1f).alpha(1.0f).setDuration(120).start()
                val tooltip = tab.rollbackTooltip
                // The rollback tooltip is shown only once, on the first focus.
                if (!AppPrefs.getBoolPref("rollback_tooltip_shown", false) && tooltip != null) {
                    // The preference is set before the tooltip is shown, so every later focus
                    // skips this block even if the tooltip is hidden right after.
                    AppPrefs.putBoolPref("rollback_tooltip_shown", true)
                    val tooltipBg = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    (tooltip.background as? GradientDrawable)?.let {
                        // The tooltip uses a fixed alpha of 229 instead of the card alpha
                        // preference. A background that is not a GradientDrawable is left
                        // untinted.
                        DrawableUtils.tintGradient(tooltipBg, 229, Color.red(tooltipBg), Color.green(tooltipBg), it)
                    }
                    tooltip.visibility = View.VISIBLE
                }
                } else {
                bg.setColor(0x00000000)
                iconView.animate().scaleX(1.0f).scaleY(1.0f).alpha(tab.dimAlpha).setDuration(120).start()
                // Blur hides the tooltip through the tab, so a tooltip shown on first focus
                // disappears on the first blur.
                tab.hideRollbackTooltip()
                }
            }
            6 -> {
                val svc = first as ProfileView
                val tabKey = second as RotatedTextView
                val tab = third as String
                val tabBg = tabKey.background as GradientDrawable
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    tabBg
                )
                tabKey.setTextColor(0xF5_FFFFFF.toInt())
                // Focus switches the profile tab only when the alternate-switch preference is off
                // and the loader is not running, so moving across tabs during a load does not
                // start switches.
                if (!AppPrefs.isTabSwitchAlternate() && !svc.profileLoader.running) svc.switchTab(tab)
                } else {
                // Leaving a tab while the loader runs stops the loader's shake.
                if (svc.profileLoader.running) svc.profileLoader.stopShake()
                // The current tab keeps the overlay color for the view's activeRegion and the
                // others become transparent. The text brightness follows the same test.
                tabBg.setColor(if (tab == svc.currentTab) MediaUtils.getOverlayColor(svc.activeRegion) else 0x00000000)
                tabKey.setTextColor(
                    if (tab == svc.currentTab) (if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt())
                    else if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt()
                )
                }
            }
            7 -> {
                val tab = first as String
                val svc = second as ProfileView
                val tabTitle = third as TextView
                val tabBg = tabTitle.background as GradientDrawable
                if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                val baseAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                DrawableUtils.tintGradient(
                    themeColor,
                    (baseAlpha * 255).toInt(),
                    Color.red(themeColor),
                    Color.green(themeColor),
                    tabBg
                )
                tabTitle.setTextColor(0xF5_FFFFFF.toInt())
                // Same pattern as mode 6 but for space sections. There is no loader check, and the
                // blurred overlay always uses ActiveRegion.CONTENT.
                if (!AppPrefs.isTabSwitchAlternate()) svc.selectSpaceSection(tab)
                } else {
                tabBg.setColor(if (tab == svc.spaceSection) MediaUtils.getOverlayColor(ActiveRegion.CONTENT) else 0x00000000)
                tabTitle.setTextColor(
                    if (tab == svc.spaceSection) (if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt())
                    else if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt()
                )
                }
            }
            8 -> {
                val group = second as BlurContainer
                val tabTitle = third as TextView
                val tabKey = first as String
                // The chip is active when its key is the tab's current order.
                val activeOrder = group.getTabState(group.mode).order
                // activeOrder is read before the focus test, but only the blur path uses it.
                val tabBg = tabTitle.background as GradientDrawable
                if (hasFocus) {
                // Focused chips get the container's overlay fill and bold text instead of the
                // theme tint. On blur, only the active chip stays bold.
                tabBg.setColor(BlurContainer.getOverlayColor())
                tabTitle.setTextColor(if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt())
                tabTitle.typeface = Typeface.DEFAULT_BOLD
                } else {
                val isActive = activeOrder == tabKey
                tabBg.setColor(if (isActive) (if (AppPrefs.isLightTheme()) 0x14_000000 else 0x33_FFFFFF) else 0x00000000)
                tabTitle.setTextColor(if (isActive) (if (AppPrefs.isLightTheme()) 0xDE_000000.toInt() else 0xF5_FFFFFF.toInt()) else if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt())
                tabTitle.typeface = if (isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                }
            }
            else -> {
                // Any other mode styles a card: first is an optional label, second is the
                // LinearLayout whose background is filled, and third is the value text.
                val cardContainer = first as TextView?
                val container = second as LinearLayout
                val valueView = third as TextView
                val cardBg = container.background as GradientDrawable
                var fill = 0x00000000
                if (hasFocus) {
                    // The focus fill is ThemeAccent at opacity() * 255; for example, an opacity of
                    // 0.5 gives alpha 127. On blur, fill stays at its initial transparent 0.
                    fill = ThemeAccent.withAlpha((ThemeAccent.opacity() * 255).toInt())
                }
                cardBg.setColor(fill)
                valueView.setTextColor(
                    if (hasFocus) 0xF5_FFFFFF.toInt()
                    else if (AppPrefs.isLightTheme()) 0x99_000000.toInt() else 0xC9_FFFFFF.toInt()
                )
                // A null first slot skips recoloring the label.
                cardContainer?.setTextColor(
                    if (hasFocus) {
                        0xF5_FFFFFF.toInt()
                    } else {
                        if (AppPrefs.isLightTheme()) 0x73_000000 else 0xAD_FFFFFF.toInt()
                    }
                )
            }
        }
    }
}
