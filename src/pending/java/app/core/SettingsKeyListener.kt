package app.core

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

/**
 * D-pad on a history entry: holding Enter opens the delete popup (the release is then swallowed,
 * see [KeywordDetector]); up from the first entry goes to the history switch, left to the hot or
 * suggestion list. Other keys are left to the normal focus search.
 */
class SettingsKeyListener(
    val detector: KeywordDetector,
    val index: Int,
    val owner: BlurContainer,
    val view: TextView,
    val keyword: String,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val enter = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        if (event.action == KeyEvent.ACTION_UP) {
            if (enter && detector.longPressed) {
                detector.longPressed = false
                return true
            }
            return false
        }
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // The first repeat of a held key is the long press.
                if (event.repeatCount == 1 && !detector.longPressed) {
                    detector.longPressed = true
                    owner.showHistoryDeletePopup(keyword, view)
                }
                return event.repeatCount > 0
            }
            KeyEvent.KEYCODE_DPAD_UP -> if (index == 0) owner.historyToggle.requestFocus() else return false
            KeyEvent.KEYCODE_DPAD_LEFT -> owner.focusSuggestions(v)
            else -> return false
        }
        return true
    }
}
