/*
 * Runs one list-page action on a VideoGridPanel, chosen by the kind fixed at construction. Most
 * kinds return Unit. Kind 6 returns the grid's top padding, and any kind outside 0 to 7, negatives
 * included, returns the adapter's item count, so callers must read the result according to kind.
 */
package app.core

import android.app.Activity
import com.elvetix.bt.R

/** 按 kind 分派的列表页动作 */
class MenuActionRunner(
    private val t: VideoGridPanel, private val kind: Int
) : ItemSource {
    override fun invoke(): Any? = when (kind) {
        0 -> { t.onRequestSidebarFocus.invoke(); Unit }
        1 -> { t.onRequestSidebarFocus.invoke(); Unit }
        2 -> { if (t.selectionMode) t.selectionBar?.focusCancel() else t.exitListener.invoke(); Unit }
        3 -> { t.exitSelectionMode(); Unit }
        4 -> { // confirm delete
            val act = t.context as? Activity
            if (act != null) {
                // Selection keys are bvid and cid joined by an underscore, e.g. bvid BV1 with cid
                // 42 matches key BV1_42.
                val toDelete = t.cachedItems.filter {
                    t.selectedKeys.contains("${it.bvid}_${it.cid}")
                }
                // If no cached item matches, no dialog opens.
                if (toDelete.isNotEmpty()) {
                    ViewUtils.showConfirmDialog(act,
                        t.context.getString(R.string.watch_later_batch_confirm_title),
                        t.context.getString(R.string.watch_later_batch_confirm_message, toDelete.size),
                        null, null,
                        t.context.getString(R.string.history_batch_delete),
                        BatchDeleteListener(t, toDelete, 0), 24)
                }
            }
            Unit
        }
        // The cast throws if the grid is not a ScreenGridView.
        5 -> { t.gridView.realignSelection(); Unit }
        6 -> t.gridView.paddingTop
        7 -> { if (t.selectionMode) t.selectionBar?.focusCancel() else t.exitListener.invoke(); Unit }
        else -> t.gridAdapter.items.size
    }
}
