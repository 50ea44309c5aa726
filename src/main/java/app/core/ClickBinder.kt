package app.core

/**
 * The search page's no-argument callbacks, one per kind: the two switches, the edges of each
 * result list (D-pad left from the first column leaves through [BlurContainer.inputHandler], D-pad
 * up from the first row goes to the sort chips or the tab's content), the next page of a list, and
 * the end of the history-delete overlay. Every kind returns Unit.
 */
class ClickBinder(val owner: BlurContainer, val kind: Int) : Action {
    override fun invoke(): Any? {
        val bc = owner
        when (kind) {
            // The hot-search switch: flips the setting, then the switch and the hot list follow it.
            0 -> {
                AppPrefs.putBoolPref("hot_search_enabled", !AppPrefs.isHotSearchEnabled())
                bc.refreshTitleToggle(true)
            }
            // Left from the first column of a list, the sort row or the tab row.
            1, 4, 5, 7, 10, 13, 16, 18, 20, 23, 27 -> bc.inputHandler.invoke()
            // Up from the first row of a list.
            2, 6, 8, 11, 14, 17, 19, 21, 24 -> bc.focusResults()
            3 -> bc.loadMoreVideo()
            // Next pages: like loadMoreVideo, page is bumped only when no request is in flight.
            9 -> bc.userState.let { if (!it.loading) { it.page++; bc.loadUserPage() } }
            12 -> bc.bangumiState.let { if (!it.loading) { it.page++; bc.loadBangumi(PageMode.BANGUMI) } }
            15 -> bc.movieState.let { if (!it.loading) { it.page++; bc.loadBangumi(PageMode.MOVIE) } }
            22 -> bc.articleState.let { if (!it.loading) { it.page++; bc.loadArticlePage() } }
            // The ALL view: down past its last row, and scrolling to its end.
            25, 26 -> bc.loadMoreAll()
            // The history-delete overlay has closed.
            28 -> bc.overlayDialog = null
            // The history switch: flips the setting; the list is rebuilt keeping focus.
            else -> {
                val enabled = !AppPrefs.getBoolPref("search_history_enabled", true)
                AppPrefs.putBoolPref("search_history_enabled", enabled)
                bc.historyToggle.animateTo(enabled, true)
                bc.refreshHistoryList(true)
            }
        }
        return Unit
    }
}
