package app.core

/**
 * Runs a search for a word the page shows: kind 0 a suggestion, kind 1 a history entry. Links in
 * the history open again, as when they were first entered.
 */
class KeywordAction(val kind: Int, val owner: BlurContainer, val keyword: String) : Action {
    override fun invoke(): Any? {
        owner.submitSearch(keyword)
        return Unit
    }
}
