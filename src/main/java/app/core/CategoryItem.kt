package app.core

/**
 * A tab of the live page: the server's area id (-1 the followed rooms, 0 the recommended ones),
 * the tab's settings key ("following", "recommended", "online_games" ...) and its label.
 */
data class CategoryItem(
    @JvmField val id: Int,
    @JvmField val key: String,
    @JvmField val label: String,
)
