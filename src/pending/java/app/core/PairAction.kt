package app.core

/**
 * A search-page callback holding one value besides the page. Kind 23 ([value] is the tab's sort
 * map): right from the end of the sort row, focus goes back to the chip of the tab's current order.
 * Kind 24 ([value] is a history keyword): the delete row of the history popup removes the keyword
 * from the history and closes the popup. Both return Unit.
 */
class PairAction(val value: Any?, val owner: BlurContainer, val kind: Int) : ValueTransform {
    override fun invoke(arg: Any?): Any? {
        val bc = owner
        when (kind) {
            23 -> {
                val keys = (value as Map<*, *>).keys.toList()
                val order = bc.getTabState(bc.mode).order
                bc.resultKeys.getOrNull(keys.indexOf(order).coerceAtLeast(0))?.requestFocus()
            }
            else -> {
                val keyword = value as String
                val history = AppPrefs.getStringList("search_history") ?: ArrayList()
                history.remove(keyword)
                AppPrefs.saveStringList("search_history", history)
                bc.overlayDialog?.dismiss(true)
                bc.overlayDialog = null
                bc.refreshHistoryList(false)
                // Focus goes back to the history, or to its switch once it is empty.
                (bc.historyItems.firstOrNull() ?: bc.historyToggle).requestFocus()
            }
        }
        return Unit
    }
}
