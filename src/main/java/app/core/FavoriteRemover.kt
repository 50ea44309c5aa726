/*
 * Wraps one of two actions on a video item as an ItemSource, picked by which constructor is used,
 * and both return MediaHelper.UNIT. The remove action deletes the matching panel item through
 * panel.removeAt and sets the shared Flag. The select action selects the matching item only while
 * that Flag is still false. Items match when both bvid and localFavKind are equal.
 */
package app.core

internal class FavoriteRemover private constructor(
    private val mode: Int, private val panel: ManagerPanelView,
    private val state: Flag, private val item: VideoItem
) : ItemSource {

    /** 从列表移除该项并标记已处理 */
    constructor(panel: ManagerPanelView, state: Flag, item: VideoItem) : this(0, panel, state, item)

    /** 未移除时选中该项 */
    constructor(state: Flag, panel: ManagerPanelView, item: VideoItem) : this(1, panel, state, item)

    override fun invoke(): Any? = when (mode) {
        0 -> {
            val idx = panel.items.indexOfFirst { it.bvid == item.bvid && it.localFavKind == item.localFavKind }
            // A missing item leaves both the panel and the flag untouched.
            if (idx >= 0) {
                panel.removeAt(idx)
                state.value = true
            }
            MediaHelper.UNIT
        }
        else -> {
            if (!state.value) {
                val idx = panel.items.indexOfFirst { it.bvid == item.bvid && it.localFavKind == item.localFavKind }
                if (idx >= 0) {
                    panel.grid.selectPosition(idx, false)
                }
            }
            MediaHelper.UNIT
        }
    }
}
