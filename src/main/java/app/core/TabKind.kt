package app.core

import com.elvetix.bt.R

/**
 * The home feed's tabs, in their default order; their lower-case names are the ids of the
 * category settings (AppPrefs.categoryIds: "recommend", "popular", ... "sports"). Followed
 * uploads is the kids-mode tab. rid is a category tab's region id (the site's public region feed
 * x/web-interface/dynamic/region takes it); the other tabs have their own sources and rid 0.
 */
enum class TabKind(val labelRes: Int, val rid: Int = 0) {
    RECOMMEND(R.string.home_category_recommend),
    POPULAR(R.string.home_category_popular),
    WEEKLY(R.string.home_category_weekly),
    PRECIOUS(R.string.home_category_precious),
    RANKING(R.string.home_category_ranking),
    MUSIC_TOPLIST(R.string.home_category_music_toplist),
    MOVIE(R.string.home_category_movie, 181),
    AUTO(R.string.home_category_auto, 223),
    KNOWLEDGE(R.string.home_category_knowledge, 36),
    TECH(R.string.home_category_tech, 188),
    GAME(R.string.home_category_game, 4),
    DOUGA(R.string.home_category_douga, 1),
    DANCE(R.string.home_category_dance, 129),
    FOOD(R.string.home_category_food, 211),
    LIFE(R.string.home_category_life, 160),
    MUSIC(R.string.home_category_music, 3),
    ENTERTAINMENT(R.string.home_category_entertainment, 5),
    KICHIKU(R.string.home_category_kichiku, 119),
    FASHION(R.string.home_category_fashion, 155),
    INFORMATION(R.string.home_category_information, 202),
    ANIMAL(R.string.home_category_animal, 217),
    SPORTS(R.string.home_category_sports, 234),
    FOLLOWED_UPLOADS(R.string.home_category_followed_uploads),
}
