package app.core

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Runs on every global layout pass. The margin and padding writes are skipped when the value has
 * not changed.
 */
class LayoutListener(val layout: FrameLayout, val kind: Int, val source: View?) : ViewTreeObserver.OnGlobalLayoutListener {
    constructor(layout: FrameLayout, kind: Int) : this(layout, kind, null)

    /** The home tab's form: source is its tab bar, whose height sets the grid's top padding. */
    constructor(source: View, layout: HomeTabView, kind: Int) : this(layout, kind, source)

    override fun onGlobalLayout() {
        if (source != null) {
            val owner = layout as HomeTabView
            // The first grid row stays just below the tab bar (plus 4 * scale) when the bar's
            // height changes, e.g. when the section subtitle appears.
            val top = source.height + (owner.scale * 4).toInt()
            val grid = owner.videoGrid
            if (source.height > 0 && grid.paddingTop != top) {
                grid.setPadding(grid.paddingLeft, top, grid.paddingRight, grid.paddingBottom)
            }
            return
        }
        when (kind) {
            0 -> {
                (layout as FavoritesGridView).updateLayoutOffsets()
                return
            }
            1 -> {
                val owner = layout as FollowingView
                val top = owner.headerContainer.height
                val sortBar = owner.sortBar!!
                val lp = sortBar.layoutParams as android.widget.FrameLayout.LayoutParams
                if (lp.topMargin != top) {
                    lp.topMargin = top
                    sortBar.layoutParams = lp
                }
                // Header height plus a 4dp gap. For example, a 120px header at density 2 gives
                // 128px.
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
                // The header has not been measured yet. Wait for a later pass that reports a real
                // height.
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
                // The profile panel sits directly under the header, so its padding leaves out the
                // 4dp gap.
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
