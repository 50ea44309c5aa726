/*
 * Runs one of three selection actions on a ScreenGridView, chosen by mode: 0 realigns, 1 selects
 * the first fully visible position (0 if none) only when items exist, and any other mode selects
 * it unconditionally.
 */
package app.core

class GridRunnable(val target: ScreenGridView, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> target.realignSelection()
            1 -> {
                // A missing adapter counts as zero items, so nothing is selected.
                if ((target.getAdapter()?.getItemCount() ?: 0) != 0) {
                    target.selectPosition(
                        target.findFullyVisiblePosition().let { if (it != -1) it else 0 },
                        true
                    )
                }
            }

            else -> {
                target.selectPosition(
                    target.findFullyVisiblePosition().let { if (it != -1) it else 0 },
                    true
                )
            }
        }
    }
}
