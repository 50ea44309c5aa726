package app.core

import org.json.JSONObject

/**
 * The search page's loads of its side lists. Kind 3 runs on the main thread once typing has
 * paused (see BlurContainer.setSearchText): a blank query drops the suggestions, any other query
 * fetches them on a worker thread, and they are shown only if the query is still the same when
 * they arrive. Kind 4 runs on a worker thread and fetches the hot-search words, which
 * TaskDispatcher 10 hands to BlurContainer.fillTrendingWords on the main thread (a failed fetch
 * leaves the list as it is). Kind 5 sizes the T9 key labels once the T9 grid has been laid out.
 * Kind 6 runs 100 ms after the search field lost focus: unless the field has it again, the soft
 * keyboard is hidden. Kind 1 runs 100 ms after the centre key on the field (PlayerKeyListener 3)
 * and opens the soft keyboard.
 */
class ViewTask3(val owner: BlurContainer, val kind: Int) : Runnable {
    override fun run() {
        val bc = owner
        when (kind) {
            3 -> {
                val q = bc.query.trim()
                if (q.isEmpty()) {
                    bc.suggestWords.clear()
                    bc.updateHotAndSuggestions()
                    return
                }
                Thread {
                    val words = fetchSuggestions(q)
                    if (words != null) bc.mainHandler.post(TaskRunnable2(bc, q, words, 6))
                }.start()
            }
            4 -> {
                val json = BilibiliApi.getData(BilibiliApi.API + "x/web-interface/search/square?limit=15", false)
                bc.mainHandler.post(TaskDispatcher(json, bc, 10))
            }
            1 -> {
                // The centre key on the search field: the field keeps the focus and the soft keyboard opens.
                if (bc.searchField.requestFocus()) {
                    val imm = bc.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager?
                    imm?.showSoftInput(bc.searchField, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                }
            }
            6 -> {
                if (!bc.searchField.hasFocus()) {
                    val imm = bc.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager?
                    imm?.hideSoftInputFromWindow(bc.searchField.windowToken, 0)
                }
            }
            else -> {
                bc.t9Sized = true
                bc.t9Keys.forEach { BlurContainer.autoSizeText(it) }
            }
        }
    }

    /** The suggested words for q (result.tag[].value), or null when the request fails. */
    private fun fetchSuggestions(q: String): List<String>? {
        val body = BilibiliApi.httpGet(10000, "https://s.search.bilibili.com/main/suggest?term=" + BilibiliApi.urlEncode(q), HttpHeaders.build(false, false)) ?: return null
        return try {
            val tags = JSONObject(body).optJSONObject("result")?.optJSONArray("tag") ?: return emptyList()
            (0 until tags.length()).mapNotNull { tags.optJSONObject(it)?.optString("value")?.takeIf { v -> v.isNotEmpty() } }
        } catch (e: Exception) {
            null
        }
    }
}
