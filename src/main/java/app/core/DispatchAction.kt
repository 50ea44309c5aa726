package app.core

/**
 * Runs after a page of the main screen redrew its list (kind 29: the up-space collections grid
 * went back from a collection to the list): the collection card that was opened takes the focus
 * again, once it is laid out.
 */
class DispatchAction(private val kind: Int, private val owner: ContentGridView) : Runnable {
    override fun run() {
        val position = owner.pendingFocusPosition
        val holder = owner.gridView.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            holder.itemView.requestFocus()
        } else if (position < owner.adapter.itemCount) {
            owner.gridView.scrollToPosition(position)
            owner.gridView.post(TaskRunnable4(position, 14, owner))
        }
    }
}
