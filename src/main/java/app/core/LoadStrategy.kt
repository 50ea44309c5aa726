package app.core

/**
 * How a series category's recommended and hot lists are loaded: from the season index sorted by
 * the latest update (the anime categories), or from the category's page feed.
 */
enum class LoadStrategy {
    SEASON_INDEX_LATEST,
    PAGE_API_AGGREGATE,
}
