package app.core

import android.view.View
import android.widget.LinearLayout

/**
 * Click on an item of a reorderable list: the first click selects it, a click on
 * the selected item deselects it, and a click on another item swaps the two.
 */
class ReorderClickListener(
    val container: ReorderGridLayout,
    val item: LinearLayout,
    val selection: MutableInt,
    val orderListener: ActionFunction,
    val order: ArrayList<String>,
    val names: ArrayList<String>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val index = this.container.indexOfChild(item)
        val selected = this.selection.value
        // A second click on the selected item clears the selection and still reports the order, so
        // listeners see the end of every edit.
        if (selected == index) {
            this.selection.value = -1
            this.orderListener.invoke(this.order.toList())
            this.container.updateItemStyles()
        } else if (selected >= 0 && !this.container.animating) {
            val srcView =
                this.container.getChildAt(this.selection.value) as? LinearLayout
                    ?: return
            val key1 = srcView.tag as String
            val key2 = this.item.tag as String

            // Names and order are swapped separately by tag. A key missing from one list leaves
            // that list unchanged, but the views below still move.
            val i1 = this.names.indexOf(key1)
            val i2 = this.names.indexOf(key2)
            if (i1 >= 0 && i2 >= 0) {
                val tmp = this.names[i1]
                this.names[i1] = this.names[i2]
                this.names[i2] = tmp
            }

            val o1 = this.order.indexOf(key1)
            val o2 = this.order.indexOf(key2)
            if (o1 >= 0 && o2 >= 0) {
                val tmp = this.order[o1]
                this.order[o1] = this.order[o2]
                this.order[o2] = tmp
            }

            // The selected view and the clicked item swap places. For example, with
            // [A,B,C], A selected and C clicked, the views become [C,B,A].
            val first = minOf(selected, index)
            val last = maxOf(selected, index)
            val firstView = this.container.getChildAt(first)
            val lastView = this.container.getChildAt(last)
            this.container.removeViewAt(last)
            this.container.removeViewAt(first)
            this.container.addView(lastView, first)
            this.container.addView(firstView, last)

            // The selection follows the moved view, so it stays selected for further moves.
            this.selection.value = this.container.indexOfChild(srcView)

            this.orderListener.invoke(this.order.toList())
            this.container.updateItemStyles()
        } else {
            // This also runs when a swap is attempted while the container is animating, so that
            // click moves the selection instead of swapping.
            this.selection.value = index
            this.container.updateItemStyles()
        }
    }
}
