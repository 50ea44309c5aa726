package app.core

import android.view.View

/**
 * The dynamic feed page's two-argument callbacks, by kind: 0 gets a long-pressed card and its view
 * and shows the video card options there, on the videos tab (0) only, as only its cards open as
 * videos (DynamicItemAction); 1 moves a tab from one index to another (the tab reorder's
 * move), saving the new order.
 */
class NavigateAction(val view: DynamicFeedView, val kind: Int) : BinaryFunction {
    override fun apply(obj: Any?, obj2: Any?): Any? {
        if (kind == 0) {
            if (view.currentTab == 0) CardOptionsHelper.show2(view.keyHandler, obj as VideoItem, obj2 as View, null, 12)
            return kotlin.Unit
        }
        val from = obj as Int
        val to = obj2 as Int
        val tabs = view.tabDefs
        if (from == to || from !in tabs.indices || to !in tabs.indices) return kotlin.Unit
        val moved = tabs[from]
        tabs[from] = tabs[to]
        tabs[to] = moved
        // The saved order is the shown tabs, then every known tab not shown, so disabled tabs
        // keep a place for when they are enabled again.
        val order = ArrayList(tabs.map { it.key })
        for (key in AppPrefs.videoTabIds) if (key !in order) order.add(key as String)
        AppPrefs.saveStringList("dynamic_tab_order", order)
        val toView = view.tabViews[to]
        view.tabViews[to] = view.tabViews[from]
        view.tabViews[from] = toView
        // For adjacent tabs, moving the view at `to` to index `from` gives the swapped row order.
        view.categoryBar.removeView(toView)
        view.categoryBar.addView(toView, from)
        view.updateTabStyles()
        return kotlin.Unit
    }
}
