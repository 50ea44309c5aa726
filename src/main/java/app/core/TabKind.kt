package app.core

import com.elvetix.bt.R

/**
 * The home feed's tabs, in their default order; their lower-case names are the ids of the
 * category settings (AppPrefs.categoryIds: "recommend", "popular", ... "sports"). Followed
 * uploads is the kids-mode tab.
 */
enum class TabKind(val labelRes: Int) {
    RECOMMEND(R.string.home_category_recommend),
    POPULAR(R.string.home_category_popular),
    WEEKLY(R.string.home_category_weekly),
    PRECIOUS(R.string.home_category_precious),
    RANKING(R.string.home_category_ranking),
    MUSIC_TOPLIST(R.string.home_category_music_toplist),
    MOVIE(R.string.home_category_movie),
    AUTO(R.string.home_category_auto),
    KNOWLEDGE(R.string.home_category_knowledge),
    TECH(R.string.home_category_tech),
    GAME(R.string.home_category_game),
    DOUGA(R.string.home_category_douga),
    DANCE(R.string.home_category_dance),
    FOOD(R.string.home_category_food),
    LIFE(R.string.home_category_life),
    MUSIC(R.string.home_category_music),
    ENTERTAINMENT(R.string.home_category_entertainment),
    KICHIKU(R.string.home_category_kichiku),
    FASHION(R.string.home_category_fashion),
    INFORMATION(R.string.home_category_information),
    ANIMAL(R.string.home_category_animal),
    SPORTS(R.string.home_category_sports),
    FOLLOWED_UPLOADS(R.string.home_category_followed_uploads),
}
