package app.core

import android.view.KeyEvent
import android.widget.TextView

/**
 * The search field's IME action (kind 3): the search key of the soft keyboard, or Enter from a
 * hardware keyboard, submits the field's text.
 */
class EditorActionHandler(val kind: Int, val owner: BlurContainer) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId != 3 && !enter) return false
        owner.submitSearch(v.text.toString())
        return true
    }
}
