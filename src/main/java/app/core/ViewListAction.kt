package app.core

import android.view.View
import android.widget.TextView

/**
 * A click on a T9 key (kind 6): the key's letters open in the picker popup above it, where one is
 * chosen with the D-pad (up to four) or from a small key grid.
 */
class ViewListAction(
    val owner: BlurContainer,
    val key: TextView,
    val letters: List<String>,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.showSortPopup(key, letters)
    }
}
