package app.core

import android.view.KeyEvent
import android.view.View

/**
 * The search page's one-argument callbacks, one per kind (the no-argument ones are [ClickBinder]).
 * Opening a result: 1 video, 3 user, 4 and 6 a series or film row, 7 live room, and in the ALL
 * view 9 video, 10 series or film, 12 live room, 13 user. Next pages: 2 videos, 8 live rooms (the
 * argument is the bound or focused position). D-pad keys (the argument is the key code, the result
 * says whether the key was used): 0 the hot-search switch, 16 the history switch. Focus rows
 * (the argument is the index in the row): 14 up and 15 down from the result tabs, 5 up and 11 down
 * from the sort chips.
 */
class SearchTransform(val owner: BlurContainer, val kind: Int) : ValueTransform {
    override fun invoke(value: Any?): Any? {
        val bc = owner
        when (kind) {
            0 -> return hotToggleKey(value as Int)
            16 -> return historyToggleKey(value as Int)
            1, 9 -> bc.openVideo(value as VideoItem)
            2 -> BlurContainer.addHistoryFromLayout(bc, value as Int)
            3, 13 -> bc.openUser(value as SearchUserItem)
            4, 6, 10 -> bc.openBangumi(value as BangumiItem)
            7, 12 -> bc.openLive(value as VideoItem)
            8 -> BlurContainer.loadMoreLive(bc, value as Int)
            // Nothing is above the tab row; the key stays there.
            14 -> return true
            // Down from a tab: the sort chips, or the tab's content when it has none.
            15 -> bc.focusResults()
            // Up from the sort chips: the tab that is shown.
            5 -> bc.tabViews.getOrNull(bc.tabOrder.indexOf(bc.mode).coerceAtLeast(0))?.requestFocus()
            // Down from the sort chips: the tab's content.
            11 -> bc.focusTabContent()
            else -> throw IllegalArgumentException("SearchTransform kind $kind")
        }
        return true
    }

    /** The hot-search switch: down to the first hot word or suggestion, left to the keyboard, right to the history switch. */
    private fun hotToggleKey(keyCode: Int): Boolean {
        val bc = owner
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                val rows: List<View> = if (bc.suggestList.visibility == View.VISIBLE) bc.suggestionRows else bc.hotRows
                rows.firstOrNull { it.isFocusable }?.requestFocus()
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> bc.focusKeyboardBottom(bc.hotToggle)
            KeyEvent.KEYCODE_DPAD_RIGHT -> bc.historyToggle.requestFocus()
            KeyEvent.KEYCODE_DPAD_UP -> {}
            else -> return false
        }
        return true
    }

    /** The history switch: down to the first history entry, left to the hot-search switch, right to the clear button. */
    private fun historyToggleKey(keyCode: Int): Boolean {
        val bc = owner
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> bc.historyItems.firstOrNull()?.requestFocus()
            KeyEvent.KEYCODE_DPAD_LEFT -> bc.hotToggle.requestFocus()
            // The clear button is invisible while there is no history to clear.
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (bc.historyClear.visibility == View.VISIBLE) bc.historyClear.requestFocus()
            KeyEvent.KEYCODE_DPAD_UP -> {}
            else -> return false
        }
        return true
    }
}
