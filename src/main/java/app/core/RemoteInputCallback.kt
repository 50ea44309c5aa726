package app.core

import com.elvetix.bt.R

/**
 * A search box as a target of [RemoteInputServer]: text sent from the phone page goes into the
 * box, and is searched at once when the sender asks for it. Kind 0 is the search sheet of
 * [SearchPanel] (its title and hint name the page texts), kind 1 the search page ([BlurContainer],
 * registered while the page is attached; its page texts are those of the other search box that
 * takes remote text, [SearchSubmitAction]).
 */
class RemoteInputCallback(val kind: Int, val owner: Any) : PlaybackSource {
    override fun getTitle(): String = "提交"

    override fun getUrl(): String = ""

    /** Headers are ignored. */
    override fun setHeaders(map: Map<*, *>?) {}

    override fun getToken(): String = when (kind) {
        0 -> (owner as SearchPanel).inputField?.text?.toString() ?: ""
        else -> (owner as BlurContainer).query
    }

    /** Runs on the box's thread: the text replaces what it holds; submitNow also searches it. */
    override fun setSelected(text: String, submitNow: Boolean) {
        when (kind) {
            0 -> {
                val panel = owner as SearchPanel
                val input = panel.inputField ?: return
                input.post {
                    input.setText(text)
                    input.setSelection(text.length)
                    if (submitNow) panel.submit()
                }
            }
            else -> {
                val page = owner as BlurContainer
                page.mainHandler.post {
                    page.searchField.setText(text)
                    page.searchField.setSelection(text.length)
                    if (submitNow) page.submitSearch(text)
                }
            }
        }
    }

    override fun getSegments(): List<*>? = null

    override fun getLanguage(): String = "投送到搜索框"

    override fun getDescription(): String = when (kind) {
        0 -> (owner as SearchPanel).let { it.context.getString(it.titleRes) }
        else -> (owner as BlurContainer).context.getString(R.string.search_input_hint)
    }

    override fun getCoverUrl(): String = "直接搜索"

    override fun getReferer(): String = when (kind) {
        0 -> (owner as SearchPanel).let { it.context.getString(it.hintRes) }
        else -> (owner as BlurContainer).context.getString(R.string.search_input_hint)
    }
}
