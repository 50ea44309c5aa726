package app.core

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

/**
 * D-pad moves between the search page's input controls: the search field (kind 3), the clear and
 * backspace buttons under it (4, 5), the T9 / full / search buttons under the keyboard (6, 0, 1)
 * and the history clear button (2). Left from the input column leaves through
 * [BlurContainer.inputHandler]; right goes to the hot or suggestion list. Keys not listed here
 * are not consumed, so focus search and the field's own cursor keys work as usual.
 */
class SortBar(val owner: BlurContainer, val kind: Int) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val bc = owner
        val keys = if (bc.inputMode == KeyLayout.QWERTY) bc.qwertyKeys else bc.t9Keys
        val span = if (bc.inputMode == KeyLayout.QWERTY) 6 else 3
        when (kind) {
            3 -> {
                val field = view as EditText
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN -> bc.clearButton.requestFocus()
                    // The cursor moves inside the text; only at its ends does focus leave.
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (field.selectionStart <= 0) bc.inputHandler.invoke() else return false
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (field.selectionEnd >= field.length()) bc.focusSuggestions(view) else return false
                    else -> return false
                }
            }
            4, 5 -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> bc.searchField.requestFocus()
                    // Down goes to the nearest key of the top row.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val top = keys.take(span)
                        (BlurContainer.findNearestFocusable(view, top, true) ?: top.firstOrNull() ?: return false).requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (kind == 4) bc.inputHandler.invoke() else bc.clearButton.requestFocus()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (kind == 4) bc.backspaceButton.requestFocus() else bc.focusSuggestions(view)
                    else -> return false
                }
            }
            2 -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> bc.historyToggle.requestFocus()
                    KeyEvent.KEYCODE_DPAD_DOWN -> bc.focusHistory(view)
                    else -> return false
                }
            }
            // The bottom action row: T9 (6), full keyboard (0), search (1), left to right.
            else -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> bc.focusKeyboardRow(view)
                    KeyEvent.KEYCODE_DPAD_LEFT ->
                        when (kind) {
                            6 -> bc.inputHandler.invoke()
                            0 -> bc.t9Button.requestFocus()
                            else -> bc.fullButton.requestFocus()
                        }
                    KeyEvent.KEYCODE_DPAD_RIGHT ->
                        when (kind) {
                            6 -> bc.fullButton.requestFocus()
                            0 -> bc.searchButton.requestFocus()
                            else -> bc.focusSuggestions(view)
                        }
                    else -> return false
                }
            }
        }
        return true
    }
}
