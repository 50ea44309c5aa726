/*
 * Global-layout callback that keeps scrolling content just below a header whose height can change.
 * With a source view (the tab-bar form), it pads the home grid, or the dynamic feed's grid and
 * rail, below that bar. Without one, kind picks the page: 0 hands off to the favorites grid, 1
 * adjusts the following page's sort bar and tab contents, and any other value adjusts the profile
 * page's lists and panel. Each branch compares against the current value before setting it.
 */
package app.core

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class LayoutListener(val layout: FrameLayout, val kind: Int, val source: View?) : ViewTreeObserver.OnGlobalLayoutListener {
    constructor(layout: FrameLayout, kind: Int) : this(layout, kind, null)

    /**
     * The tab pages' form: source is the page's tab bar, whose height sets the top padding of the
     * lists under it (the home tab's grid; the dynamic feed's grid and up rail).
     */
    constructor(source: View, layout: FrameLayout, kind: Int) : this(layout, kind, source)

    override fun onGlobalLayout() {
        // The source form also needs layout to be a HomeTabView or DynamicFeedView. Any other
        // FrameLayout fails the cast on the else branch.
        if (source != null) {
            // The first row stays just below the tab bar (plus 4 * scale) when the bar's height
            // changes, e.g. when the home tab's section subtitle appears.
            if (source.height <= 0) return
            val lists = if (layout is HomeTabView) {
                listOf<View>(layout.videoGrid) to (layout.scale * 4).toInt()
            } else {
                val feed = layout as DynamicFeedView
                listOf<View>(feed.gridView, feed.railView) to (feed.scale * 4).toInt()
            }
            // Example: a bar 120 px tall with scale 1.5 gives 120 + 6 = 126 px of top padding.
            val top = source.height + lists.second
            for (list in lists.first) {
                if (list.paddingTop != top) {
                    list.setPadding(list.paddingLeft, top, list.paddingRight, list.paddingBottom)
                }
            }
            return
        }
        when (kind) {
            0 -> {
                (layout as FavoritesGridView).updateLayoutOffsets()
                return
            }
            // The sort bar sits directly under the header container, and the tab contents start 4
            // * density below the header.
            1 -> {
                val owner = layout as FollowingView
                val top = owner.headerContainer.height
                // The sort bar must exist by the first layout pass, or the !! throws.
                val sortBar = owner.sortBar!!
                val lp = sortBar.layoutParams as android.widget.FrameLayout.LayoutParams
                // Setting layoutParams requests a new layout, so writing it back only on a change
                // stops each layout pass from queuing another.
                if (lp.topMargin != top) {
                    lp.topMargin = top
                    sortBar.layoutParams = lp
                }
                // Example: a 200 px header at density 2 gives tab content padding of 208 px.
                val padding = top + (4 * owner.density).toInt()
                for (view in owner.tabViews.values) {
                    view.setContentTopPadding(padding)
                }
                owner.updateFeedPadding()
                return
            }
            else -> {
                val owner = layout as ProfileView
                val top = owner.profileHeaderContainer.height
                // A header not measured yet leaves everything untouched. Otherwise the likes list,
                // every tab panel and the message center share the same padding.
                if (top <= 0) return
                val padding = top + (4 * owner.density).toInt()
                if (owner.likesRecycler.paddingTop != padding) {
                    owner.likesRecycler.setPadding(
                        owner.likesRecycler.paddingLeft,
                        padding,
                        owner.likesRecycler.paddingRight,
                        owner.likesRecycler.paddingBottom
                    )
                }
                for (view in owner.tabPanels.values) {
                    view.setContentTopPadding(padding)
                }
                owner.messageCenterView.setContentTopPadding(padding)
                // The profile panel gets the bare header height, without the extra 4 * density the
                // lists get.
                if (owner.profilePanel.paddingTop != top) {
                    owner.profilePanel.setPadding(
                        owner.profilePanel.paddingLeft,
                        top,
                        owner.profilePanel.paddingRight,
                        owner.profilePanel.paddingBottom
                    )
                }
                return
            }
        }
    }
}
