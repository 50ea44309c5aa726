package app.core

import android.view.View

/**
 * A click on a search-page control that carries a text: kind 0 is a sort chip ([text] is its sort
 * key; the tab reloads in that order), kind 1 a full-keyboard key ([text] is its label, added to
 * the query).
 */
class RecordFocusListener(val kind: Int, val owner: BlurContainer, val text: String) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> owner.selectSortOrder(text)
            else -> owner.appendKeyword(text)
        }
    }
}
