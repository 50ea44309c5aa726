package app.core

import com.elvetix.bt.R

/**
 * The entries (lists) of a series category: the release timeline, recommended, hot, the rank
 * and the filterable index. Their lower-case names are the ids in the "pgc_entry_order" and
 * "enabled_pgc_entries" settings (AppPrefs.timelineIds).
 */
enum class ListQuery(val labelRes: Int) {
    TIMELINE(R.string.pgc_entry_timeline),
    RECOMMEND(R.string.pgc_entry_recommend),
    HOT(R.string.pgc_entry_hot),
    RANK(R.string.pgc_entry_rank),
    FILTER(R.string.pgc_filter_title),
}
