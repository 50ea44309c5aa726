/*
 * Turns a page index from a pager into an action on a CategoryPanel, chosen by dispatch. Values 1
 * and 4 realign the grid selection. Values 2 and 5 reload the page if it is already selected and
 * switch to it otherwise. Value 3 and any unlisted value shake the pager when the selected page is
 * picked again while nothing is loading. Value 0 loads more once the index reaches the last row.
 */
package app.core

/**
 * Handles page index callbacks for a [CategoryPanel]; [dispatch] picks the action.
 */
class PagerCallback(val target: CategoryPanel, val dispatch: Int) : ValueTransform {

    override fun invoke(value: Any?): Any? {
        // The value must be an Int; anything else, null included, makes this cast throw.
        val idx = value as Int
        when (dispatch) {
            0 -> {
                val view = target
                // The last row starts at itemCount minus columns: with 40 items in 4 columns,
                // indexes 36 to 39 trigger a load. Loading only starts when categories exist and
                // no load is running, so repeated callbacks don't stack requests.
                if (idx >= view.adapter.getItemCount() - view.columns && !view.categories.isEmpty() && !view.loading) {
                    val need = view.pendingReload
                    // Any value other than false for the selected page counts as still needing a
                    // load.
                    if (need[view.selectedIndex] != false) view.loadPage(view.selectedIndex, false)
                }
            }
            1 -> target.grid.realignSelection()
            2 -> {
                val panel = target
                if (idx == panel.selectedIndex) panel.reloadCurrentPage() else panel.selectPage(idx)
            }
            3 -> {
                val panel = target
                if (!panel.loading && idx == panel.selectedIndex) panel.pagingHelper.startShake()
            }
            4 -> target.grid.realignSelection()
            5 -> {
                val panel = target
                if (idx == panel.selectedIndex) panel.reloadCurrentPage() else panel.selectPage(idx)
            }
            else -> {
                val panel = target
                if (!panel.loading && idx == panel.selectedIndex) {
                    panel.pagingHelper.startShake()
                }
            }
        }
        // Callers get Unit whichever action ran.
        return Unit
    }
}
