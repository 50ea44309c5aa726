package app.core

/**
 * One series or film of a search answer (search types media_bangumi / media_ft), as
 * [BlurContainer.parseBangumiResults] reads it. [Preconditions.bindCard] shows it: [subtitle] is
 * the kind of series, [extra] the score (empty when there is none), [label] the episode note.
 */
class BangumiItem(
    @JvmField val seasonId: Long,
    @JvmField val mediaId: Long,
    @JvmField val title: String,
    @JvmField val cover: String,
    @JvmField val score: Float,
    @JvmField val epSize: Int,
    @JvmField val areas: String,
    @JvmField val styles: String,
    @JvmField val pubTime: Long,
    @JvmField val gotoUrl: String,
    @JvmField val seasonTypeName: String,
    @JvmField val cv: String,
    @JvmField val desc: String,
    @JvmField val indexShow: String,
) {
    @JvmField val subtitle: String = seasonTypeName

    @JvmField val extra: String = if (score > 0f) score.toString() else ""

    @JvmField val label: String = indexShow
}
