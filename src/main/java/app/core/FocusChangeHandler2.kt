/*
 * Acts as one focus listener shared by many screens: `mode` picks a branch, and `target` and
 * `extra` are cast to the types that branch needs. Most branches restyle the view on focus. They
 * use a fill from the accent colour, darkened in the light theme, with alpha 0.88 in the light
 * theme or the video-card alpha preference in the dark theme, plus a fixed focused text colour. On
 * blur they restore a resting colour that often depends on whether the item is the current one.
 * Several branches also act when focus arrives: they select a tab or page, scroll the item into
 * view, record a position, or notify a callback. Losing focus can stop a running controller or
 * save search history.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.UpSpaceActivity

/**
 * `target` and `extra` are untyped. A mismatch with the mode is only caught as a
 * ClassCastException at the first focus change. The secondary constructor adds 100 to its kind so
 * those rows never land in the 0–20 branches.
 */
class FocusChangeHandler2(val target: Any?, val extra: Any?, val mode: Int) : View.OnFocusChangeListener {
    /**
     * The home tab's own rows, styled by kind: 4 the section subtitle, 5 an entry of its group
     * menu. They take the accent fill while focused.
     */
    constructor(kind: Int, view: TextView) : this(view, null, 100 + kind)

    override fun onFocusChange(v: View, focused: Boolean) {
        // Scratch variables are shared across branches and reassigned before each use.
        var i: Int
        var i2: Int
        var i3: Int
        var i4: Int
        var i5: Int

        when (this.mode) {
            // Modes 104 and 105 style the same way and differ only in their resting text colour.
            104, 105 -> {
                val row = target as TextView
                if (focused) {
                    // The alpha is computed as 255 × opacity truncated: in the light theme 255 ×
                    // 0.88 = 224.4, so 224.
                    val accent = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                    val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    // The row's background must already be a GradientDrawable, because its fill is
                    // changed in place rather than replaced.
                    DrawableUtils.applyArgb(accent, (255.0 * opacity).toInt(), Color.red(accent), Color.green(accent), row.background as GradientDrawable)
                    row.setTextColor(-167772161)
                } else {
                    (row.background as GradientDrawable).setColor(0)
                    row.setTextColor(
                        if (mode == 104) {
                            if (AppPrefs.isLightTheme()) -1728053248 else -905969665
                        } else {
                            if (AppPrefs.isLightTheme()) -570425344 else -167772161
                        }
                    )
                }
            }
            0 -> {
                val header = target as BindableViewHolder
                val emoteScroller = extra as EmotePicker
                // The selected state mirrors focus. On focus, the adapter position is stored in
                // tabPositions under the id of the emote package at selectedIndex. Nothing is
                // stored when the holder has no position (-1) or no package exists at that index.
                header.setSelected(focused)
                if (focused) {
                    val position = header.absoluteAdapterPosition
                    val emote = (emoteScroller.items.getOrNull(emoteScroller.selectedIndex) as EmotePackage?)?.id
                    if (position != -1 && emote != null) {
                        emoteScroller.tabPositions.put(emote, position)
                    }
                }
            }
            1 -> {
                val parent = target as DynamicFeedView
                val sidebar = extra as ImageView
                parent.styleRailToggle(sidebar, focused)
                // Focus jumps the view to tab 0 only when another tab is current, tabSwitchPolicy
                // is not 1, and the focus controller is not running. This keeps controller-driven
                // focus moves from switching tabs.
                if (focused && parent.currentTab != 0 && !(AppPrefs.tabSwitchPolicy() == 1) && !parent.focusController.running) {
                    parent.selectTab(0)
                }
            }
            2 -> {
                val ret = target as FollowingView
                val sortBar = extra as ImageView
                ret.styleSearchButton(sortBar, focused)
            }
            3 -> {
                val humanRow = target as TextView
                val parent = extra as FollowingView
                if (focused) {
                    val primary = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                    val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    DrawableUtils.applyArgb(primary, (255.0 * opacity).toInt(), Color.red(primary), Color.green(primary), humanRow.background as GradientDrawable)
                    humanRow.setTextColor(-167772161)
                    (AppPrefs.tabSwitchPolicy() == 1)
                } else {
                    (humanRow.background as GradientDrawable).setColor(0)
                    // When a group is active, the resting text uses the accent colour, so the row
                    // stays marked while unfocused.
                    humanRow.setTextColor(if (parent.hasGroup()) if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor() else if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                }
            }
            4 -> {
                val h = target as TextView
                val bar = extra as SelectionBar
                if (focused) {
                    i3 = -167772161
                } else {
                    i3 = if (!AppPrefs.isLightTheme()) -167772161 else -570425344
                }
                h.setTextColor(i3)
                // A new drawable is built on every focus change with a 4 dp corner radius (density
                // × 4). Unlike the other branches it applies the alpha through Color.argb
                // directly, and its resting fill is transparent.
                val drawable = GradientDrawable()
                drawable.setCornerRadius(bar.density * 4.0f)
                if (focused) {
                    i4 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                    val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    i5 = Color.argb((255.0 * opacity).toInt(), Color.red(i4), Color.green(i4), Color.blue(i4))
                } else {
                    i5 = 0
                }
                drawable.setColor(i5)
                h.setBackground(drawable)
            }
            5 -> {
                val sidebar2 = target as HistorySidebarView
                val searchBtn = extra as ImageView
                sidebar2.styleSearchButton(searchBtn, focused)
                // Same rule as mode 1, using selectedTab in place of currentTab.
                if (focused && sidebar2.selectedTab != 0 && !(AppPrefs.tabSwitchPolicy() == 1) && !sidebar2.focusController.running) {
                    sidebar2.selectTab(0)
                }
            }
            6 -> {
                val parent = target as HomeTabView
                val tab = extra as RotatedTextView
                val list = parent.tabViews
                val wheelEvent = parent.focusController
                // A tab missing from tabViews counts as index 0, so focusing it would select the
                // first tab.
                i = list.indexOf(tab)
                if (i < 0) {
                    i = 0
                }
                if (focused) {
                    val primary2 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                    val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    DrawableUtils.applyArgb(primary2, (255.0 * opacity).toInt(), Color.red(primary2), Color.green(primary2), tab.background as GradientDrawable)
                    tab.setTextColor(-167772161)
                    // The scroll margin is 20 dp. For example, with density 2, scrollX 300 and tab
                    // left 250, the scroller moves to 210. With tab right 900 and width 600, it
                    // moves to 900 + 40 − 600 = 340.
                    val density = parent.scale
                    val idx = parent.tabScroller
                    val scrollX = idx.scrollX
                    val viewWidth = idx.width
                    val viewLeft = tab.left
                    val viewRight = tab.right
                    // Keep the focused tab inside the visible scroll range
                    if (viewLeft < scrollX) {
                        idx.smoothScrollTo((-20 * density).toInt() + viewLeft, 0)
                    } else if (viewRight > scrollX + viewWidth) {
                        idx.smoothScrollTo((20 * density).toInt() + viewRight - viewWidth, 0)
                    }
                    // The scroll happens whatever the policy, but selection follows focus only
                    // when tabSwitchPolicy is not 1 and no controller movement is running.
                    if (!(AppPrefs.tabSwitchPolicy() == 1) && !wheelEvent.running) {
                        parent.selectTab(i)
                    }
                } else {
                    // Blur stops any controller shake in progress before the tab is restyled.
                    if (wheelEvent.running) {
                        wheelEvent.stopShake()
                    }
                    val drawable2 = tab.background as GradientDrawable
                    // The current tab keeps an overlay fill derived from activeRegion, while other
                    // tabs go transparent. This leaves the selected tab visible after focus moves
                    // away.
                    if (i == parent.currentIndex) {
                        i2 = MediaUtils.getOverlayColor(parent.activeRegion)
                    } else {
                        i2 = 0
                    }
                    drawable2.setColor(i2)
                    tab.setTextColor(if (i == parent.currentIndex) if (AppPrefs.isLightTheme()) -570425344 else -167772161 else if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                }
            }
            7 -> {
                val parent2 = target as CategoryPanel
                val tab2 = extra as RotatedTextView
                val list2 = parent2.tabViews
                val wheelEvent2 = parent2.pagingHelper
                // Behaves like mode 6 with pagingHelper and selectPage, but does no scrolling.
                i2 = list2.indexOf(tab2)
                if (i2 < 0) {
                    i2 = 0
                }
                if (focused) {
                    val primary3 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                    val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                    DrawableUtils.applyArgb(primary3, (255.0 * opacity).toInt(), Color.red(primary3), Color.green(primary3), tab2.background as GradientDrawable)
                    tab2.setTextColor(-167772161)
                    if (!(AppPrefs.tabSwitchPolicy() == 1) && !wheelEvent2.running) {
                        parent2.selectPage(i2)
                    }
                } else {
                    if (wheelEvent2.running) {
                        wheelEvent2.stopShake()
                    }
                    val drawable3 = tab2.background as GradientDrawable
                    if (i2 == parent2.selectedIndex) {
                        i3 = MediaUtils.getOverlayColor(parent2.activeRegion)
                    } else {
                        i3 = 0
                    }
                    drawable3.setColor(i3)
                    tab2.setTextColor(if (i2 == parent2.selectedIndex) if (AppPrefs.isLightTheme()) -570425344 else -167772161 else if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                }
            }
            8 -> {
                val ret2 = target as ProfileView
                val humanBtn = extra as ImageView
                ret2.styleIconButton(humanBtn, focused)
            }
            9 -> {
                val parent3 = target as ItemSource
                val sortBtn = extra as ProfileView
                // The callback runs only on focus, but refreshFocusState runs on both focus and
                // blur, always after the callback.
                if (focused) {
                    parent3.invoke()
                }
                sortBtn.refreshFocusState()
            }
            10 -> {
                val ret3 = target as TextView
                val bg = extra as NativePlayerActivity
                val drawable4 = ret3.background as GradientDrawable
                if (focused) {
                    val accent = bg.themeColor
                    // The alpha here follows the video-card preference in both themes. The stroke
                    // is cleared both ways, so only the fill changes.
                    drawable4.setColor(NativePlayerActivity.withAlpha(accent, (255.0 * AppPrefs.videoCardThemeAlpha()).toInt()))
                    drawable4.setStroke(0, 0)
                } else {
                    drawable4.setColor(-14737633)
                    drawable4.setStroke(0, 0)
                }
            }
            11 -> {
                val ret4 = target as OfflineCacheList
                val rootView = extra as RowState
                ret4.applyButtonStyle(rootView, focused)
            }
            12 -> {
                val keyValueSet = target as TextView
                val blur = extra as BlurContainer
                val drawable5 = keyValueSet.background as GradientDrawable
                if (focused) {
                    drawable5.setColor(BlurContainer.getOverlayColor())
                    keyValueSet.setTextColor(-167772161)
                } else {
                    drawable5.setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
                    keyValueSet.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                }
            }
            13 -> {
                val bg2 = target as GradientDrawable
                val humanPanel = extra as SearchController
                // The stroke width is 1 dp truncated to whole pixels: density 1.5 gives 1, and
                // density 0.75 gives 0.
                val intValue = (1 * humanPanel.density).toInt()
                if (focused) {
                    i4 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                } else {
                    i4 = if (AppPrefs.isLightTheme()) 520093696 else 872415231
                }
                bg2.setStroke(intValue, i4)
                // Every blur of the field saves the search history, even if nothing was typed.
                if (!focused) {
                    humanPanel.saveSearchHistory()
                }
            }
            14 -> {
                val v2 = target as GradientDrawable
                val label = extra as SettingsPanel2
                // Same stroke rule as mode 13, without saving anything on blur.
                val intValue2 = (1 * label.density).toInt()
                if (focused) {
                    i2 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                } else {
                    i2 = if (AppPrefs.isLightTheme()) 520093696 else 872415231
                }
                v2.setStroke(intValue2, i2)
            }
            15 -> {
                val up = target as UpSpaceActivity
                val ret5 = extra as ImageView
                up.styleIconButton(ret5, focused)
            }
            16 -> {
                val parent4 = target as ItemSource
                val views = extra as BiliSpaceSearch
                if (focused) {
                    parent4.invoke()
                }
                // refreshTabs runs on every focus change, after the callback that runs on focus.
                views.refreshTabs()
            }
            17 -> {
                val ret6 = target as EditText
                val panel2 = extra as UpSpaceActivity
                val group = ret6.background as GradientDrawable
                if (focused) {
                    val entryList = Color.green(panel2.themeColor)
                    // The focused fill uses a fixed alpha of 85 and drops the stroke. Blur
                    // restores the theme fill and a 1 dp theme stroke.
                    DrawableUtils.applyArgb(panel2.themeColor, 85, Color.red(panel2.themeColor), entryList, group)
                    group.setStroke(0, 0)
                } else {
                    group.setColor(if (AppPrefs.isLightTheme()) 218103808 else 654311423)
                    group.setStroke((1 * panel2.getDensityScale()).toInt(), if (AppPrefs.isLightTheme()) 520093696 else 872415231)
                }
            }
            18 -> {
                val keyValueSet2 = target as Context2
                val v3 = extra as BiliSpaceSearch
                val nested = v3.dynamicsItems
                // A position exists only when the view sits directly in a RecyclerView. It is also
                // checked against the size of dynamicsItems, so focusing a row past the end of the
                // list changes nothing.
                val position = if (keyValueSet2.parent is RecyclerView) {
                    (keyValueSet2.parent as RecyclerView).getChildAdapterPosition(keyValueSet2)
                } else {
                    -1
                }
                if (position != -1 && position < nested.size) {
                    keyValueSet2.applyFocus(nested.get(position) as DynamicTimelineItem, focused)
                }
            }
            19 -> {
                val ret7 = target as ScrollHostWrapper
                val parent5 = extra as SelectionAdapter
                // The host's focused flag is set on both focus and blur.
                ret7.host.setFocused(focused)
                if (focused) {
                    val bReq = ret7.absoluteAdapterPosition
                    // Gaining focus passes the adapter position to onNeedMore.
                    parent5.onNeedMore.invoke(bReq)
                }
            }
            20 -> {
                val cardView = target as VideoCardView
                val replyIndex = extra as WatchStatsView
                cardView.setFocused(focused)
                if (focused) {
                    // The row is the focused view's parent, and its top and bottom are compared
                    // with the scroll view's scrollY. For example, with top 800, height 200,
                    // scrollY 300 and view height 600, bottom 1000 exceeds 900, so the delta is
                    // 100. A top of 250 gives −50.
                    val row = v.parent as? View
                    if (row != null) {
                        val top = row.top
                        val bottom = top + row.height
                        val scrollView = replyIndex.scrollView
                        val currentScroll = scrollView.scrollY
                        val viewHeight = scrollView.height
                        // Scroll just enough to bring the focused row fully into view
                        val scrollDelta = (if (bottom > currentScroll + viewHeight) {
                            bottom - currentScroll - viewHeight
                        } else {
                            (if (top < currentScroll) top - currentScroll else 0)
                        })
                        if (scrollDelta != 0) {
                            scrollView.smoothScrollBy(0, scrollDelta)
                        }
                    }
                }
            }
            else -> {
                val chipGroup = target as ChannelItem
                val index = extra as WatchStatsView
                // Rows without an adapter position (-1), or without a GradientDrawable container
                // background, are left unstyled.
                val i10 = chipGroup.absoluteAdapterPosition
                val tabText = chipGroup.primaryText
                if (i10 != -1) {
                    val drawable6 = chipGroup.container.background as? GradientDrawable
                    if (drawable6 != null) {
                        if (focused) {
                            val i11 = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.accentColor()) else AppPrefs.accentColor()
                            val opacity: Double = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                            DrawableUtils.applyArgb(i11, (255.0 * opacity).toInt(), Color.red(i11), Color.green(i11), drawable6)
                            tabText.setTextColor(-167772161)
                            if (!(AppPrefs.tabSwitchPolicy() == 1)) {
                                // The adapter position is offset by scrollOffset: with offset 10
                                // and position 3, index 13 is selected.
                                index.selectIndex(index.scrollOffset + i10, false)
                            }
                        } else {
                            // The selected entry keeps a solid theme fill and stronger text after
                            // blur, while other entries go transparent.
                            val isSelected = index.scrollOffset + i10 == index.selectedIndex
                            drawable6.setColor(if (isSelected) if (AppPrefs.isLightTheme()) -1 else -14013910 else 0)
                            tabText.setTextColor(if (isSelected) if (AppPrefs.isLightTheme()) -570425344 else -167772161 else if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
                        }
                    }
                }
            }
        }
    }
}
