package app.core

import com.elvetix.bt.R

/**
 * The search page as a target of [RemoteInputServer] (kind 1): text sent from the phone page
 * goes into the search field, and is searched at once when the sender asks for it. Registered
 * while the page is attached. The page texts are those of the other search box that takes remote
 * text ([SearchSubmitAction]).
 */
class RemoteInputCallback(val kind: Int, val owner: BlurContainer) : PlaybackSource {
    override fun getTitle(): String = "提交"

    override fun getUrl(): String = ""

    /** Headers are ignored. */
    override fun setHeaders(map: Map<*, *>?) {}

    override fun getToken(): String = owner.query

    /** Runs on the page's thread: the text replaces the query; submitNow also searches it. */
    override fun setSelected(text: String, submitNow: Boolean) {
        owner.mainHandler.post {
            owner.searchField.setText(text)
            owner.searchField.setSelection(text.length)
            if (submitNow) owner.submitSearch(text)
        }
    }

    override fun getSegments(): List<*>? = null

    override fun getLanguage(): String = "投送到搜索框"

    override fun getDescription(): String = owner.context.getString(R.string.search_input_hint)

    override fun getCoverUrl(): String = "直接搜索"

    override fun getReferer(): String = owner.context.getString(R.string.search_input_hint)
}
