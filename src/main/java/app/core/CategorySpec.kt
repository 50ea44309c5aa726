package app.core

/**
 * A series category as the series tab shows it: the category, its entries in the shown order,
 * the index sort order its lists use, how they load, and the season index id (null when the
 * category has no index of its own).
 */
data class CategorySpec(
    val category: RawChar,
    val entries: List<ListQuery>,
    val sortOrder: Int,
    val loadStrategy: LoadStrategy,
    val indexId: Int?,
)
