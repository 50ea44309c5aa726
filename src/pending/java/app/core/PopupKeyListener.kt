package app.core

import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * D-pad inside the T9 letter grid popup. Focus moves between the keys and never leaves the grid:
 * at an edge the key is consumed; down onto a shorter last row lands on its last key. Back closes
 * the popup. Enter is left to the key's click ([DeleteFocusListener3]).
 */
class PopupKeyListener(
    val owner: BlurContainer,
    val items: List<String>,
    val index: Int,
    val window: PopupWindow,
    val column: Int,
    val keys: List<TextView>,
    val row: Int,
    val rows: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val columns = 5
        val target: Int =
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> if (column > 0) index - 1 else -1
                KeyEvent.KEYCODE_DPAD_RIGHT -> if (column < columns - 1 && index + 1 < keys.size) index + 1 else -1
                KeyEvent.KEYCODE_DPAD_UP -> if (row > 0) index - columns else -1
                KeyEvent.KEYCODE_DPAD_DOWN -> if (row < rows - 1) minOf(index + columns, keys.size - 1) else -1
                KeyEvent.KEYCODE_BACK -> {
                    window.dismiss()
                    return true
                }
                else -> return false
            }
        if (target >= 0) keys[target].requestFocus()
        return true
    }
}
