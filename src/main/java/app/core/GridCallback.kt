package app.core

import android.view.View

/**
 * A long press on a video card of the search results (kind 0 the video grid, kind 1 the ALL view):
 * the card options open for the item, next to its card.
 */
class GridCallback(val owner: BlurContainer, val kind: Int) : BinaryFunction {
    override fun apply(item: Any?, card: Any?): Any? {
        CardOptionsHelper.show2(owner.activeTask, item as VideoItem, card as View, null, 12)
        return Unit
    }
}
