package app.core

/**
 * Paging limit of the search page's title-only mode, where pages are fetched only to be filtered by
 * title: further pages are loaded until [MAX_TITLE_ONLY_PAGES] of them have been read.
 */
object LoadLimits {
    const val MAX_TITLE_ONLY_PAGES = 10

    /** Whether another page may be loaded after [pages] pages. */
    @JvmStatic
    fun canLoadMore(pages: Int): Boolean = pages < MAX_TITLE_ONLY_PAGES
}
