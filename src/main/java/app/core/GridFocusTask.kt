/*
 * Runnable that moves focus in a FavoritesGridView: mode 0 selects the position, mode 1 focuses
 * its bound item view if one exists, and any other mode defers to focusPosition.
 */
package app.core

internal class GridFocusTask(
    private val host: FavoritesGridView,
    private val position: Int, private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> host.gridView.selectPosition(position, false)
            1 -> host.gridView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
            else -> host.focusPosition(position)
        }
    }
}
