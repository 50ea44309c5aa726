package app.core

/**
 * Paging limit of the search page's title-only mode, where pages are filtered by title after they
 * are fetched: a page left empty by the filter makes the next one load at once, until
 * [MAX_EMPTY_PAGES] pages in a row have come back empty (the streak counts of BlurContainer,
 * reset by a page with a match or a new search).
 */
object LoadLimits {
    const val MAX_EMPTY_PAGES = 5

    /** Whether another page may be loaded after [emptyPages] empty pages in a row. */
    @JvmStatic
    fun canLoadMore(emptyPages: Int): Boolean = emptyPages < MAX_EMPTY_PAGES
}
