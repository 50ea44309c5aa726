package app.core

/**
 * Moves focus along the suggestion list from the row at [index]: kind 0 up (the first row goes
 * up to the hot-search switch), kind 1 down.
 */
class SuggestionAction(val owner: BlurContainer, val index: Int, val kind: Int) : Action {
    override fun invoke(): Any? {
        val rows = owner.suggestionRows
        when (kind) {
            0 -> (rows.getOrNull(index - 1) ?: owner.hotToggle).requestFocus()
            else -> rows.getOrNull(index + 1)?.requestFocus()
        }
        return Unit
    }
}
