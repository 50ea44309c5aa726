package app.core

import android.text.Editable
import android.text.TextWatcher

/**
 * Follows text typed into the search field (kind 2), e.g. with a soft keyboard: the page's query
 * becomes the field's text and the suggestions are asked for after 300 ms without another change,
 * as for the on-screen keys. Text the page wrote itself (equal to the query) changes nothing.
 */
class TextBlock(val kind: Int, val owner: BlurContainer) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val bc = owner
        val text = s?.toString() ?: ""
        if (text == bc.query) return
        bc.query = text
        bc.pendingSearch?.let { bc.mainHandler.removeCallbacks(it) }
        val task = ViewTask3(bc, 3)
        bc.pendingSearch = task
        bc.mainHandler.postDelayed(task, 300L)
    }
}
