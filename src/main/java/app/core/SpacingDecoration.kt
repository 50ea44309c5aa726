package app.core

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for a grid of [columns] columns: [hSpacing] between neighbouring columns, shared out
 * so every cell keeps the same width, and [vSpacing] below every item. A list passes one column.
 */
class SpacingDecoration(val hSpacing: Int, val vSpacing: Int, val columns: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no position and keeps no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val span = if (columns < 1) 1 else columns
        val column = position % span
        // With 3 columns and a gap of 30: column 0 gets 0/20, column 1 gets 10/10, column 2 20/0.
        outRect.left = column * hSpacing / span
        outRect.right = hSpacing - (column + 1) * hSpacing / span
        outRect.top = 0
        outRect.bottom = vSpacing
    }
}
