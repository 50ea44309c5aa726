package app.core

/**
 * VideoItem with named arguments and defaults, as Kotlin callers build it. VideoItem itself is a
 * Java class, whose constructors take every value; this function fills the ones a caller leaves
 * out with the same defaults the masked constructor uses ("" for text, 0, false, empty image list).
 * A history-collection card is never built this way, so isHistoryCollection is false.
 */
fun VideoItem(
    bvid: String, title: String, pic: String, ownerName: String, ownerFace: String, ownerMid: Long,
    view: Long, danmaku: Long, duration: Int, pubdate: Long, cid: Long = 0L, aid: Long = 0L,
    badge: String = "", rcmdTag: String = "", trackId: String = "", flowData: String = "",
    dynamicDesc: String = "", dynamicImages: List<String> = emptyList(), dynamicCommentOid: Long = 0L,
    dynamicCommentType: Int = 0, dynamicImageWidth: Int = 0, dynamicImageHeight: Int = 0,
    dynamicEmoteMap: String = "", dynamicForwardVideoTitle: String = "", progress: Int = 0, viewAt: Long = 0L,
    epId: Long = 0L, isVertical: Boolean = false, isPgc: Boolean = false, mediaId: Long = 0L,
    pgcEpCount: String = "", pgcRating: String = "", pgcShowTitle: String = "", isLive: Boolean = false,
    liveTag: String = "", badgeColor: Int = 0, badgeIcon: String = "", historyBusiness: String = "",
    historyKid: Long = 0L, cornerLabel: String = "", isLocalFav: Boolean = false, localFavNodeCount: Int = 0,
    localFavOldestSavedAt: Long = 0L, localFavScreenshotCount: Int = 0, localFavCoverThumbRel: String = "",
    localFavKind: String = "", isOfflineCache: Boolean = false, offlineId: String = "",
    offlineCacheState: String = "", isUgcCollectionCard: Boolean = false, isFavoriteFolderCard: Boolean = false,
    isPrivateFav: Boolean = false, collectionMediaCount: Int = 0
): VideoItem = VideoItem(
    bvid, title, pic, ownerName, ownerFace, ownerMid, view, danmaku, duration, pubdate, cid, aid, badge, rcmdTag,
    trackId, flowData, dynamicDesc, dynamicImages, dynamicCommentOid, dynamicCommentType, dynamicImageWidth,
    dynamicImageHeight, dynamicEmoteMap, dynamicForwardVideoTitle, progress, viewAt, epId, isVertical, isPgc,
    mediaId, pgcEpCount, pgcRating, pgcShowTitle, isLive, liveTag, badgeColor, badgeIcon, historyBusiness,
    historyKid, cornerLabel, isLocalFav, localFavNodeCount, localFavOldestSavedAt, localFavScreenshotCount,
    localFavCoverThumbRel, localFavKind, isOfflineCache, offlineId, offlineCacheState, isUgcCollectionCard,
    isFavoriteFolderCard, isPrivateFav, collectionMediaCount, false
)
