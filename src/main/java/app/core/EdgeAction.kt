package app.core

/**
 * The dynamic feed page's edge and state callbacks, by kind: 0 the tab views (the tab reorder's
 * items), 2 the index of the current tab among them, 1 the grid's top padding (the pull-refresh
 * indicator's offset); 3 and 5 (left out of the grid) go to the up rail when it is shown, else to
 * the sidebar; 4 and 6 (up out of the grid) go to the current tab; any other kind (left out of the
 * tab row) goes to the sidebar.
 */
class EdgeAction(val view: DynamicFeedView, val kind: Int) : ItemSource {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return view.tabViews
            1 -> return view.gridView.paddingTop
            2 -> {
                val index = view.tabDefs.indexOfFirst { it.sourceIndex == view.currentTab }
                return if (index >= 0) index else 0
            }
            3, 5 -> if (!view.focusRail()) view.backHandler.invoke()
            4, 6 -> view.focusCurrentTab()
            else -> view.backHandler.invoke()
        }
        return kotlin.Unit
    }
}
