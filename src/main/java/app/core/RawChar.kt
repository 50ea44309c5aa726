package app.core

import com.elvetix.bt.R

/**
 * The series categories of the series tab, with their tab label and the server's season type
 * (the season_type of the index, rank and timeline requests).
 */
enum class RawChar(val labelRes: Int, val seasonType: Int) {
    BANGUMI(R.string.pgc_category_bangumi, 1),
    GUOCHUANG(R.string.pgc_category_guochuang, 4),
    MOVIE(R.string.pgc_category_movie, 2),
    TV(R.string.pgc_category_tv, 5),
    DOCUMENTARY(R.string.pgc_category_documentary, 3),
    VARIETY(R.string.pgc_category_variety, 7);

    /** The category's name in the series page API (pgc/page/web/v2?name=...): its lowercase name. */
    val pageName: String get() = name.lowercase()
}
