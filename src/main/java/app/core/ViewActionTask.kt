/*
 * Runs one VideoGridPanel action chosen by mode. Any mode other than 0 or 1 realigns the grid
 * selection.
 */
package app.core

class ViewActionTask(private val owner: VideoGridPanel, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> owner.syncColumnCount()
            1 -> owner.header?.requestInitialFocus()
            else -> owner.gridView.realignSelection()
        }
    }
}
