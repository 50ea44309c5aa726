package app.core

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

/**
 * D-pad at the edges of the search page's key grids and hot list. Kind 6 is a full-keyboard key
 * (6 columns), kind 5 a T9 key (3 columns), kind 4 a hot-search row. Moves inside a grid or list
 * are left to the normal focus search; only the edges are handled: up from the top key row to
 * clear / backspace, down from the bottom row to the action buttons, left from the first column
 * out through [BlurContainer.inputHandler], right from the last column to the hot or suggestion
 * list. From a hot row, left goes to the keyboard's right column and right to the history.
 */
class KeyHandler(
    val index: Int,
    val kind: Int,
    val owner: BlurContainer,
    /** The key view and its letters (kind 5), the hot word and its row (kind 4), or null and the label (kind 6). */
    val arg1: Any?,
    val arg2: Any?,
) : View.OnKeyListener {
    /** A full-keyboard key with its label; [keys] is filled in label order (this key is added after). */
    constructor(owner: BlurContainer, label: String, index: Int, keys: List<TextView>) :
        this(index, 6, owner, null, label)

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val bc = owner
        if (kind == 4) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> if (index == 0) bc.hotToggle.requestFocus() else return false
                KeyEvent.KEYCODE_DPAD_LEFT -> bc.focusKeyboardBottom(v)
                KeyEvent.KEYCODE_DPAD_RIGHT -> bc.focusHistory(v)
                else -> return false
            }
            return true
        }
        val keys = if (kind == 6) bc.qwertyKeys else bc.t9Keys
        val span = if (kind == 6) 6 else 3
        val row = index / span
        val col = index % span
        val lastRow = (keys.size - 1) / span
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (row != 0) return false
                (if (col < span / 2) bc.clearButton else bc.backspaceButton).requestFocus()
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (row != lastRow) return false
                val actions = listOf<View>(bc.t9Button, bc.fullButton, bc.searchButton)
                (BlurContainer.findNearestFocusable(v, actions, true) ?: bc.fullButton).requestFocus()
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> if (col == 0) bc.inputHandler.invoke() else return false
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (col == span - 1) bc.focusSuggestions(v) else return false
            else -> return false
        }
        return true
    }
}
