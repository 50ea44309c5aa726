/*
 * Holds everything a list card shows for one item and derives its display texts. The main
 * constructor rejects null references and stores each value. The defaulting constructor turns bit
 * masks into default values and delegates to it, and copy rebuilds an item through it with up to
 * four replaced values, so every instance passes the same null checks. getProgressText and
 * getViewCountText format numbers for display, the latter through a Context built once from
 * AppContextHolder.appContext. toJson writes a reduced form, while equals, hashCode and toString
 * follow the constructor's field order.
 */
package app.core;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable card model for one video-like item. The non-transient fields define equals, hashCode
 * and toString. The transient fields are mutable side data that none of these read, and Java
 * serialization skips them.
 */
public final class VideoItem {

    public final String bvid;
    /**
     * Set to "" when the defaulting constructor's mask bit 0x1000 is set. toJson writes it next to
     * badgeColor and badgeIcon.
     */
    public final String badge;
    public final int badgeColor;
    public final String badgeIcon;
    public final long epId;
    /**
     * Holds the list the caller passed, or EmptyList.INSTANCE when mask bit 0x20000 is set. toJson
     * turns it into a JSONArray.
     */
    public final List<String> dynamicImages;
    public final String cornerLabel;
    /**
     * toJson leaves this out. It defaults to 0 when mask2 bit 0x100000 is set.
     */
    public final int collectionMediaCount;
    public final long danmaku;
    /**
     * formatDuration reads this as seconds in getProgressText. The defaulting constructor always
     * passes it as given, while copy can replace it.
     */
    public final int duration;
    public final String dynamicDesc;
    public final int dynamicImageHeight;
    public final int dynamicImageWidth;
    public final String dynamicEmoteMap;
    public final String dynamicForwardVideoTitle;
    public final String flowData;
    public final long cid;
    public final String historyBusiness;
    public final long historyKid;
    /**
     * Together with isUgcCollectionCard and isHistoryCollection, this decides isCollectionCard.
     */
    public final boolean isFavoriteFolderCard;
    /**
     * The defaulting constructor takes no argument for this flag. It sets it true unless mask2 bit
     * 0x200000 is set.
     */
    public final boolean isHistoryCollection;
    public final boolean isLive;
    /**
     * Follows the same pattern as isHistoryCollection: the defaulting constructor makes it true
     * unless mask2 bit 0x100 is set. toJson does not write it.
     */
    public final boolean isLocalFav;
    /**
     * The defaulting constructor makes this true unless mask2 bit 0x4000 is set. Unlike
     * isLocalFav, toJson writes it.
     */
    public final boolean isOfflineCache;
    public final boolean isPgc;
    public final boolean isPrivateFav;
    public final boolean isUgcCollectionCard;
    public final boolean isVertical;
    public final String liveTag;
    public final String localFavCoverThumbRel;
    public final int localFavNodeCount;
    public final long localFavOldestSavedAt;
    public final String localFavKind;
    public final int localFavScreenshotCount;
    public final long mediaId;
    public final String offlineCacheState;
    public final String offlineId;
    public final String ownerFace;
    public final long ownerMid;
    public final String ownerName;
    public final String pgcEpCount;
    public final String pgcRating;
    public final String pgcShowTitle;
    public final String pic;
    /**
     * Its sign picks the branch in getProgressText. copy can replace it, and the defaulting
     * constructor zeroes it when mask bit 0x1000000 is set.
     */
    public final int progress;
    public final long aid;
    public final long pubdate;
    public final String rcmdTag;
    /**
     * Transient fields are never compared, hashed, printed or written to JSON, and copy
     * leaves them null or zero in the new instance.
     */
    public transient SeasonOpenTask playbackInfo;
    public final String title;
    public final String trackId;
    /**
     * getViewCountText switches units when this count reaches 10000 and again at 100000000.
     */
    public final long view;
    /**
     * copy can replace it, and the defaulting constructor sets it to 0L when mask bit 0x2000000 is
     * set.
     */
    public final long viewAt;
    public transient long cachedSize;
    public transient long cachedAt;
    public transient List cachedItems;
    /**
     * toJson writes it, and it defaults to 0L when mask bit 0x40000 is set.
     */
    public final long dynamicCommentOid;
    public final int dynamicCommentType;

    /**
     * Every reference parameter must be non-null, and the Checks calls reject null before any
     * field is assigned. Empty strings are allowed and are the "absent" value used by the
     * defaulting constructor. Primitives are stored without validation.
     */
    public VideoItem(String bvid, String title, String pic, String ownerName, String ownerFace, long ownerMid, long view, long danmaku, int duration, long pubdate, long cid, long aid, String badge, String rcmdTag, String trackId, String flowData, String dynamicDesc, List<String> dynamicImages, long dynamicCommentOid, int dynamicCommentType, int dynamicImageWidth, int dynamicImageHeight, String dynamicEmoteMap, String dynamicForwardVideoTitle, int progress, long viewAt, long epId, boolean isVertical, boolean isPgc, long mediaId, String pgcEpCount, String pgcRating, String pgcShowTitle, boolean isLive, String liveTag, int badgeColor, String badgeIcon, String historyBusiness, long historyKid, String cornerLabel, boolean isLocalFav, int localFavNodeCount, long localFavOldestSavedAt, int localFavScreenshotCount, String localFavCoverThumbRel, String localFavKind, boolean isOfflineCache, String offlineId, String offlineCacheState, boolean isUgcCollectionCard, boolean isFavoriteFolderCard, boolean isPrivateFav, int collectionMediaCount, boolean isHistoryCollection) {
        // The checks run in parameter order, so when several references are null, the first one in
        // this list is the one named. The defaulting constructor and copy both end up here, so a
        // null passed to either one fails at this point.
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        UtilsKt.checkParameterIsNotNull("title", title);
        UtilsKt.checkParameterIsNotNull("pic", pic);
        UtilsKt.checkParameterIsNotNull("ownerName", ownerName);
        UtilsKt.checkParameterIsNotNull("ownerFace", ownerFace);
        UtilsKt.checkParameterIsNotNull("badge", badge);
        UtilsKt.checkParameterIsNotNull("rcmdTag", rcmdTag);
        UtilsKt.checkParameterIsNotNull("trackId", trackId);
        UtilsKt.checkParameterIsNotNull("flowData", flowData);
        UtilsKt.checkParameterIsNotNull("dynamicDesc", dynamicDesc);
        UtilsKt.checkParameterIsNotNull("dynamicImages", dynamicImages);
        UtilsKt.checkParameterIsNotNull("dynamicEmoteMap", dynamicEmoteMap);
        UtilsKt.checkParameterIsNotNull("dynamicForwardVideoTitle", dynamicForwardVideoTitle);
        UtilsKt.checkParameterIsNotNull("pgcEpCount", pgcEpCount);
        UtilsKt.checkParameterIsNotNull("pgcRating", pgcRating);
        UtilsKt.checkParameterIsNotNull("pgcShowTitle", pgcShowTitle);
        UtilsKt.checkParameterIsNotNull("liveTag", liveTag);
        UtilsKt.checkParameterIsNotNull("badgeIcon", badgeIcon);
        UtilsKt.checkParameterIsNotNull("historyBusiness", historyBusiness);
        UtilsKt.checkParameterIsNotNull("cornerLabel", cornerLabel);
        UtilsKt.checkParameterIsNotNull("localFavCoverThumbRel", localFavCoverThumbRel);
        UtilsKt.checkParameterIsNotNull("localFavKind", localFavKind);
        UtilsKt.checkParameterIsNotNull("offlineId", offlineId);
        UtilsKt.checkParameterIsNotNull("offlineCacheState", offlineCacheState);
        this.bvid = bvid;
        this.title = title;
        this.pic = pic;
        this.ownerName = ownerName;
        this.ownerFace = ownerFace;
        this.ownerMid = ownerMid;
        this.view = view;
        this.danmaku = danmaku;
        this.duration = duration;
        this.pubdate = pubdate;
        this.cid = cid;
        this.aid = aid;
        this.badge = badge;
        this.rcmdTag = rcmdTag;
        this.trackId = trackId;
        this.flowData = flowData;
        this.dynamicDesc = dynamicDesc;
        // The list is stored by reference, not copied, so it is shared with the caller and with
        // every copy made from this item.
        this.dynamicImages = dynamicImages;
        this.dynamicCommentOid = dynamicCommentOid;
        this.dynamicCommentType = dynamicCommentType;
        this.dynamicImageWidth = dynamicImageWidth;
        this.dynamicImageHeight = dynamicImageHeight;
        this.dynamicEmoteMap = dynamicEmoteMap;
        this.dynamicForwardVideoTitle = dynamicForwardVideoTitle;
        this.progress = progress;
        this.viewAt = viewAt;
        this.epId = epId;
        this.isVertical = isVertical;
        this.isPgc = isPgc;
        this.mediaId = mediaId;
        this.pgcEpCount = pgcEpCount;
        this.pgcRating = pgcRating;
        this.pgcShowTitle = pgcShowTitle;
        this.isLive = isLive;
        this.liveTag = liveTag;
        this.badgeColor = badgeColor;
        this.badgeIcon = badgeIcon;
        this.historyBusiness = historyBusiness;
        this.historyKid = historyKid;
        this.cornerLabel = cornerLabel;
        this.isLocalFav = isLocalFav;
        this.localFavNodeCount = localFavNodeCount;
        this.localFavOldestSavedAt = localFavOldestSavedAt;
        this.localFavScreenshotCount = localFavScreenshotCount;
        this.localFavCoverThumbRel = localFavCoverThumbRel;
        this.localFavKind = localFavKind;
        this.isOfflineCache = isOfflineCache;
        this.offlineId = offlineId;
        this.offlineCacheState = offlineCacheState;
        this.isUgcCollectionCard = isUgcCollectionCard;
        this.isFavoriteFolderCard = isFavoriteFolderCard;
        this.isPrivateFav = isPrivateFav;
        this.collectionMediaCount = collectionMediaCount;
        this.isHistoryCollection = isHistoryCollection;
    }

    // A set bit in mask keeps the item's own value, otherwise the given one is used.
    public static VideoItem copy(VideoItem thumbFp, String ownerName, int duration, int progress, long viewAt, int mask) {
        // Only ownerName, duration, progress and viewAt can be replaced. Their mask bits match
        // their positions in the main constructor (3, 8, 24, 25), the same scheme the defaulting
        // constructor uses. All other fields, dynamicImages included, are carried over as they
        // are. The null checks run again, so a replacement ownerName must be non-null. Example:
        // mask 0x1000008 keeps ownerName and progress and takes duration and viewAt from the
        // arguments.
        return new VideoItem(thumbFp.bvid, thumbFp.title, thumbFp.pic,
                (mask & 8) != 0 ? thumbFp.ownerName : ownerName,
                thumbFp.ownerFace, thumbFp.ownerMid, thumbFp.view, thumbFp.danmaku,
                (mask & 0x100) != 0 ? thumbFp.duration : duration,
                thumbFp.pubdate, thumbFp.cid, thumbFp.aid, thumbFp.badge, thumbFp.rcmdTag, thumbFp.trackId,
                thumbFp.flowData, thumbFp.dynamicDesc, thumbFp.dynamicImages, thumbFp.dynamicCommentOid,
                thumbFp.dynamicCommentType, thumbFp.dynamicImageWidth, thumbFp.dynamicImageHeight,
                thumbFp.dynamicEmoteMap, thumbFp.dynamicForwardVideoTitle,
                (mask & 0x1000000) != 0 ? thumbFp.progress : progress,
                (mask & 0x2000000) != 0 ? thumbFp.viewAt : viewAt,
                thumbFp.epId, thumbFp.isVertical, thumbFp.isPgc, thumbFp.mediaId, thumbFp.pgcEpCount,
                thumbFp.pgcRating, thumbFp.pgcShowTitle, thumbFp.isLive, thumbFp.liveTag, thumbFp.badgeColor,
                thumbFp.badgeIcon, thumbFp.historyBusiness, thumbFp.historyKid, thumbFp.cornerLabel,
                thumbFp.isLocalFav, thumbFp.localFavNodeCount, thumbFp.localFavOldestSavedAt,
                thumbFp.localFavScreenshotCount, thumbFp.localFavCoverThumbRel, thumbFp.localFavKind,
                thumbFp.isOfflineCache, thumbFp.offlineId, thumbFp.offlineCacheState, thumbFp.isUgcCollectionCard,
                thumbFp.isFavoriteFolderCard, thumbFp.isPrivateFav, thumbFp.collectionMediaCount,
                thumbFp.isHistoryCollection);
    }

    /**
     * Uses the default locale, so the decimal separator may be a comma. For example, 1.2345 gives
     * "1.2". Arrays.copyOf only builds the varargs array.
     */
    public static String formatOneDecimal(double value) {
        // Formatter rounds half up on the double's exact decimal value, so 1.25, which is exact in
        // binary, gives "1.3".
        return String.format("%.1f", Arrays.copyOf(new Object[]{value}, 1));
    }

    // Formats seconds as HH:MM:SS, or MM:SS when below one hour.
    public static String formatDuration(int seconds) {
        // Example: 3725 gives "01:02:05" and 125 gives "02:05". Hours are not capped, so 360000
        // gives "100:00:00".
        int hours = seconds / 3600;
        // The remainder is taken before dividing, which keeps minutes within 0 to 59 whatever the
        // hour count. For 3725, 3725 % 3600 is 125 and 125 / 60 is 2.
        int minutes = seconds % 3600 / 60;
        // Seconds are taken straight from the total because 3600 is a multiple of 60. For example,
        // 3725 % 60 is 5.
        int secs = seconds % 60;
        // With zero hours the hour field is left out entirely, rather than printed as "00:".
        if (hours > 0) {
            return String.format("%02d:%02d:%02d",
                    Arrays.copyOf(new Object[]{hours, minutes, secs}, 3));
        }
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{minutes, secs}, 2));
    }

    /**
     * The result depends only on progress and duration, and formatDuration reads both as seconds.
     */
    public final String getProgressText() {
        // Negative progress shows the full duration on both sides; duration 300 gives "05:00 /
        // 05:00".
        if (progress < 0) {
            return DrawableUtils.concat(formatDuration(duration), " / ", formatDuration(duration));
        }
        // Example: progress 65 with duration 300 gives "01:05 / 05:00". Zero progress falls
        // through to empty text.
        if (progress > 0) {
            // progress is not clamped to duration, so 400 with duration 300 gives "06:40 / 05:00".
            return DrawableUtils.concat(formatDuration(progress), " / ", formatDuration(duration));
        }
        return "";
    }

    /**
     * Chooses a unit by magnitude and divides by it in double arithmetic. The one-decimal result
     * is filled into the matching string resource, and below ten thousand the raw count is
     * returned as digits.
     */
    public final String getViewCountText() {
        // The 1e8 check must come first, because any value that passes it also passes the 1e4
        // check. Examples: 123456789 gives "1.2" in common_count_yi, 25000 gives "2.5" in
        // common_count_wan, and 9999 gives "9999". Rounding can reach the next unit's number:
        // 99999999 gives "10000.0" with the wan string.
        if (view >= 100000000L) {
            // Dividing as a double keeps the fraction: 250000000 becomes 2.5, which is formatted
            // as "2.5".
            Object[] args = {formatOneDecimal(((double) view) / 100000000.0)};
            // Builds the localized context from appCtx on first use and caches it in localContext
            // for later calls. If appCtx was never set, this ends in an exception, either from
            // throwUninitializedProperty or from throw null.
            Context context = AppContextHolder.localContext;
            if (context == null) {
                Locale locale = LocaleUtils2.CHINESE_LOCALE;
                Context appContext = AppContextHolder.appContext;
                if (appContext == null) {
                    UtilsKt.throwUninitialized("appCtx");
                    throw null;
                }
                // Once stored, the wrapped context is reused by every later call and by the other
                // branch. A later change to appContext therefore no longer affects this text.
                context = LocaleUtils2.wrapContext(appContext);
                AppContextHolder.localContext = context;
            }
            return DrawableUtils.formatString(args, 1, context, com.elvetix.bt.R.string.common_count_yi, "getString(...)");
        } else if (view >= 10000) {
            // Here view lies between 10000 and 99999999, so the quotient ranges from 1.0 to just
            // under 10000. For example, 10000 gives "1.0".
            Object[] args = {formatOneDecimal(((double) view) / 10000.0)};
            // Same lazy context setup as the branch above.
            Context context2 = AppContextHolder.localContext;
            if (context2 == null) {
                Locale locale2 = LocaleUtils2.CHINESE_LOCALE;
                Context appContext2 = AppContextHolder.appContext;
                if (appContext2 == null) {
                    UtilsKt.throwUninitialized("appCtx");
                    throw null;
                }
                context2 = LocaleUtils2.wrapContext(appContext2);
                AppContextHolder.localContext = context2;
            }
            return DrawableUtils.formatString(args, 1, context2, com.elvetix.bt.R.string.common_count_wan, "getString(...)");
        } else {
            // Counts from 0 to 9999 land here, and so do negative counts, since they fail both
            // thresholds. Both are shown as plain digits, so 512 gives "512".
            return String.valueOf(view);
        }
    }

    /**
     * Reference fields are compared through UtilsKt.areEqual and primitives with !=, returning
     * false at the first mismatch. The order matches the main constructor's parameters and
     * hashCode, so a new field has to be added here, in hashCode, in toString and in both
     * constructors.
     */
    @Override
    public final boolean equals(Object other) {
        // The identity check skips all 54 field comparisons when an item is compared with itself.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        // The class is final, so no subclass can break the symmetry of this test.
        if (!(other instanceof VideoItem)) {
            return false;
        }
        VideoItem videoItem = (VideoItem) other;
        if (!UtilsKt.areEqual(this.bvid, videoItem.bvid)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.title, videoItem.title)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pic, videoItem.pic)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.ownerName, videoItem.ownerName)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.ownerFace, videoItem.ownerFace)) {
            return false;
        }
        if (this.ownerMid != videoItem.ownerMid) {
            return false;
        }
        if (this.view != videoItem.view) {
            return false;
        }
        if (this.danmaku != videoItem.danmaku) {
            return false;
        }
        if (this.duration != videoItem.duration) {
            return false;
        }
        if (this.pubdate != videoItem.pubdate) {
            return false;
        }
        if (this.cid != videoItem.cid) {
            return false;
        }
        if (this.aid != videoItem.aid) {
            return false;
        }
        if (!UtilsKt.areEqual(this.badge, videoItem.badge)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.rcmdTag, videoItem.rcmdTag)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.trackId, videoItem.trackId)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.flowData, videoItem.flowData)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.dynamicDesc, videoItem.dynamicDesc)) {
            return false;
        }
        // dynamicImages is the only collection field compared here. Items made by copy hold the
        // same list instance as their source.
        if (!UtilsKt.areEqual(this.dynamicImages, videoItem.dynamicImages)) {
            return false;
        }
        if (this.dynamicCommentOid != videoItem.dynamicCommentOid) {
            return false;
        }
        if (this.dynamicCommentType != videoItem.dynamicCommentType) {
            return false;
        }
        if (this.dynamicImageWidth != videoItem.dynamicImageWidth) {
            return false;
        }
        if (this.dynamicImageHeight != videoItem.dynamicImageHeight) {
            return false;
        }
        if (!UtilsKt.areEqual(this.dynamicEmoteMap, videoItem.dynamicEmoteMap)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.dynamicForwardVideoTitle, videoItem.dynamicForwardVideoTitle)) {
            return false;
        }
        if (this.progress != videoItem.progress) {
            return false;
        }
        if (this.viewAt != videoItem.viewAt) {
            return false;
        }
        if (this.epId != videoItem.epId) {
            return false;
        }
        if (this.isVertical != videoItem.isVertical) {
            return false;
        }
        if (this.isPgc != videoItem.isPgc) {
            return false;
        }
        if (this.mediaId != videoItem.mediaId) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pgcEpCount, videoItem.pgcEpCount)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pgcRating, videoItem.pgcRating)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pgcShowTitle, videoItem.pgcShowTitle)) {
            return false;
        }
        if (this.isLive != videoItem.isLive) {
            return false;
        }
        if (!UtilsKt.areEqual(this.liveTag, videoItem.liveTag)) {
            return false;
        }
        if (this.badgeColor != videoItem.badgeColor) {
            return false;
        }
        if (!UtilsKt.areEqual(this.badgeIcon, videoItem.badgeIcon)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.historyBusiness, videoItem.historyBusiness)) {
            return false;
        }
        if (this.historyKid != videoItem.historyKid) {
            return false;
        }
        if (!UtilsKt.areEqual(this.cornerLabel, videoItem.cornerLabel)) {
            return false;
        }
        if (this.isLocalFav != videoItem.isLocalFav) {
            return false;
        }
        if (this.localFavNodeCount != videoItem.localFavNodeCount) {
            return false;
        }
        if (this.localFavOldestSavedAt != videoItem.localFavOldestSavedAt) {
            return false;
        }
        if (this.localFavScreenshotCount != videoItem.localFavScreenshotCount) {
            return false;
        }
        if (!UtilsKt.areEqual(this.localFavCoverThumbRel, videoItem.localFavCoverThumbRel)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.localFavKind, videoItem.localFavKind)) {
            return false;
        }
        if (this.isOfflineCache != videoItem.isOfflineCache) {
            return false;
        }
        if (!UtilsKt.areEqual(this.offlineId, videoItem.offlineId)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.offlineCacheState, videoItem.offlineCacheState)) {
            return false;
        }
        if (this.isUgcCollectionCard != videoItem.isUgcCollectionCard) {
            return false;
        }
        if (this.isFavoriteFolderCard != videoItem.isFavoriteFolderCard) {
            return false;
        }
        if (this.isPrivateFav != videoItem.isPrivateFav) {
            return false;
        }
        if (this.collectionMediaCount != videoItem.collectionMediaCount) {
            return false;
        }
        return this.isHistoryCollection == videoItem.isHistoryCollection;
    }

    /**
     * True when any of the three collection card flags is set, otherwise false.
     */
    public final boolean isCollectionCard() {
        // Items built through the defaulting constructor without mask2 bit 0x200000 have
        // isHistoryCollection set. They therefore return true here even when both other flags are
        // false.
        if (this.isUgcCollectionCard || this.isFavoriteFolderCard || this.isHistoryCollection) {
            return true;
        }
        return false;
    }

    /**
     * Writes only a subset of the fields. rcmdTag, trackId, flowData, isVertical, pgcEpCount,
     * pgcRating, isLocalFav, all localFav fields, the three collection flags, isPrivateFav and
     * collectionMediaCount are left out, so they cannot be recovered from this JSON.
     */
    public final JSONObject toJson() {
        // The try wraps every put because JSONObject.put is declared to throw the checked
        // JSONException.
        try {
            // A new object is built on each call, so callers may change the returned JSONObject
            // without affecting this item or later results.
            JSONObject obj = new JSONObject();
            // Keys repeat the field names exactly, so anything reading this JSON back has to use
            // the same spellings.
            obj.put("bvid", bvid);
            obj.put("title", title);
            obj.put("pic", pic);
            obj.put("ownerName", ownerName);
            obj.put("ownerFace", ownerFace);
            // long and int fields are stored as JSON numbers and booleans as JSON booleans, not as
            // strings.
            obj.put("ownerMid", ownerMid);
            obj.put("view", view);
            obj.put("danmaku", danmaku);
            obj.put("duration", duration);
            obj.put("pubdate", pubdate);
            obj.put("cid", cid);
            obj.put("aid", aid);
            obj.put("badge", badge);
            obj.put("badgeColor", badgeColor);
            obj.put("badgeIcon", badgeIcon);
            obj.put("dynamicDesc", dynamicDesc);
            // JSONArray copies the list's elements, so later changes to the list are not reflected
            // in the object.
            obj.put("dynamicImages", new JSONArray(dynamicImages));
            obj.put("dynamicCommentOid", dynamicCommentOid);
            obj.put("dynamicCommentType", dynamicCommentType);
            obj.put("dynamicImageWidth", dynamicImageWidth);
            obj.put("dynamicImageHeight", dynamicImageHeight);
            obj.put("dynamicEmoteMap", dynamicEmoteMap);
            obj.put("dynamicForwardVideoTitle", dynamicForwardVideoTitle);
            obj.put("progress", progress);
            obj.put("viewAt", viewAt);
            obj.put("epId", epId);
            obj.put("isLive", isLive);
            obj.put("liveTag", liveTag);
            obj.put("historyBusiness", historyBusiness);
            obj.put("historyKid", historyKid);
            obj.put("cornerLabel", cornerLabel);
            obj.put("isOfflineCache", isOfflineCache);
            obj.put("offlineId", offlineId);
            obj.put("offlineCacheState", offlineCacheState);
            obj.put("mediaId", mediaId);
            obj.put("isPgc", isPgc);
            obj.put("pgcShowTitle", pgcShowTitle);
            return obj;
        } catch (JSONException e) {
            // JSONException is checked; it is rethrown unchanged without a throws clause. The
            // throw keyword keeps the compiler's flow analysis satisfied.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int hashCode() {
        // bvid needs no null guard because the constructor rejects null. Longs are folded as
        // (int)(x ^ x >>> 32) and booleans as 1231/1237, matching Long.hashCode and
        // Boolean.hashCode. Int overflow wraps, as usual for hash codes.
        int result = bvid.hashCode() * 31;
        // Each hashStep call receives the running value, the multiplier 31 and one string field.
        // The calls follow the field order of equals, so equal items, which agree on every one of
        // these fields, produce equal codes.
        result = DrawableUtils.hashStep(result, 31, title);
        result = DrawableUtils.hashStep(result, 31, pic);
        result = DrawableUtils.hashStep(result, 31, ownerName);
        result = DrawableUtils.hashStep(result, 31, ownerFace);
        // Example of the long folding: ownerMid 4294967297 (2^32 + 1) XOR its high half 1 is
        // 4294967296, whose low 32 bits are 0. ownerMid 5, by contrast, contributes 5.
        result = (result + (int) (ownerMid ^ ownerMid >>> 32)) * 31 + (int) (view ^ view >>> 32);
        result = (result * 31 + (int) (danmaku ^ danmaku >>> 32)) * 31 + duration;
        // This bare multiplication supplies the factor of 31 that the running value needs before
        // pubdate is added on the next line.
        result *= 31;
        result = (((result + (int) (pubdate ^ pubdate >>> 32)) * 31 + (int) (cid ^ cid >>> 32)) * 31
                + (int) (aid ^ aid >>> 32)) * 31;
        result = DrawableUtils.hashStep(result, 31, badge);
        result = DrawableUtils.hashStep(result, 31, rcmdTag);
        result = DrawableUtils.hashStep(result, 31, trackId);
        result = DrawableUtils.hashStep(result, 31, flowData);
        result = DrawableUtils.hashStep(result, 31, dynamicDesc);
        // The list field goes through StringUtils.mixHash instead of hashStep, with the same
        // running value and multiplier.
        result = StringUtils.mixHash(result, 31, dynamicImages);
        result = ((((result + (int) (dynamicCommentOid ^ dynamicCommentOid >>> 32)) * 31 + dynamicCommentType) * 31
                + dynamicImageWidth) * 31 + dynamicImageHeight) * 31;
        result = DrawableUtils.hashStep(result, 31, dynamicEmoteMap);
        result = DrawableUtils.hashStep(result, 31, dynamicForwardVideoTitle);
        // Int fields such as progress are added as they are, so a negative progress lowers the sum
        // rather than being folded.
        result = (result + progress) * 31;
        result = ((((result + (int) (viewAt ^ viewAt >>> 32)) * 31 + (int) (epId ^ epId >>> 32)) * 31
                + (isVertical ? 1231 : 1237)) * 31 + (isPgc ? 1231 : 1237)) * 31;
        result = (result + (int) (mediaId ^ mediaId >>> 32)) * 31;
        result = DrawableUtils.hashStep(result, 31, pgcEpCount);
        result = DrawableUtils.hashStep(result, 31, pgcRating);
        result = DrawableUtils.hashStep(result, 31, pgcShowTitle);
        result = (result + (isLive ? 1231 : 1237)) * 31;
        result = DrawableUtils.hashStep(result, 31, liveTag);
        result = (result + badgeColor) * 31;
        result = DrawableUtils.hashStep(result, 31, badgeIcon);
        result = DrawableUtils.hashStep(result, 31, historyBusiness);
        result = (result + (int) (historyKid ^ historyKid >>> 32)) * 31;
        result = DrawableUtils.hashStep(result, 31, cornerLabel);
        result = ((result + (isLocalFav ? 1231 : 1237)) * 31 + localFavNodeCount) * 31;
        result = ((result + (int) (localFavOldestSavedAt ^ localFavOldestSavedAt >>> 32)) * 31
                + localFavScreenshotCount) * 31;
        result = DrawableUtils.hashStep(result, 31, localFavCoverThumbRel);
        result = DrawableUtils.hashStep(result, 31, localFavKind);
        result = (result + (isOfflineCache ? 1231 : 1237)) * 31;
        result = DrawableUtils.hashStep(result, 31, offlineId);
        result = DrawableUtils.hashStep(result, 31, offlineCacheState);
        // The last field is added without a trailing multiply, which closes the polynomial over
        // all 54 non-transient fields.
        return ((((result + (isUgcCollectionCard ? 1231 : 1237)) * 31 + (isFavoriteFolderCard ? 1231 : 1237)) * 31
                + (isPrivateFav ? 1231 : 1237)) * 31 + collectionMediaCount) * 31
                + (isHistoryCollection ? 1231 : 1237);
    }

    /**
     * dynamicImages is rendered by the list's own toString. An empty string shows as nothing after
     * its equals sign, as in "badge=".
     */
    @Override
    public final String toString() {
        // Output is labelled VideoItem and lists all non-transient fields. Transient fields are
        // omitted.
        return "VideoItem(bvid=" + this.bvid + ", title=" + this.title + ", pic=" + this.pic + ", ownerName=" + this.ownerName + ", ownerFace=" + this.ownerFace + ", ownerMid=" + this.ownerMid + ", view=" + this.view + ", danmaku=" + this.danmaku + ", duration=" + this.duration + ", pubdate=" + this.pubdate + ", cid=" + this.cid + ", aid=" + this.aid + ", badge=" + this.badge + ", rcmdTag=" + this.rcmdTag + ", trackId=" + this.trackId + ", flowData=" + this.flowData + ", dynamicDesc=" + this.dynamicDesc + ", dynamicImages=" + this.dynamicImages + ", dynamicCommentOid=" + this.dynamicCommentOid + ", dynamicCommentType=" + this.dynamicCommentType + ", dynamicImageWidth=" + this.dynamicImageWidth + ", dynamicImageHeight=" + this.dynamicImageHeight + ", dynamicEmoteMap=" + this.dynamicEmoteMap + ", dynamicForwardVideoTitle=" + this.dynamicForwardVideoTitle + ", progress=" + this.progress + ", viewAt=" + this.viewAt + ", epId=" + this.epId + ", isVertical=" + this.isVertical + ", isPgc=" + this.isPgc + ", mediaId=" + this.mediaId + ", pgcEpCount=" + this.pgcEpCount + ", pgcRating=" + this.pgcRating + ", pgcShowTitle=" + this.pgcShowTitle + ", isLive=" + this.isLive + ", liveTag=" + this.liveTag + ", badgeColor=" + this.badgeColor + ", badgeIcon=" + this.badgeIcon + ", historyBusiness=" + this.historyBusiness + ", historyKid=" + this.historyKid + ", cornerLabel=" + this.cornerLabel + ", isLocalFav=" + this.isLocalFav + ", localFavNodeCount=" + this.localFavNodeCount + ", localFavOldestSavedAt=" + this.localFavOldestSavedAt + ", localFavScreenshotCount=" + this.localFavScreenshotCount + ", localFavCoverThumbRel=" + this.localFavCoverThumbRel + ", localFavKind=" + this.localFavKind + ", isOfflineCache=" + this.isOfflineCache + ", offlineId=" + this.offlineId + ", offlineCacheState=" + this.offlineCacheState + ", isUgcCollectionCard=" + this.isUgcCollectionCard + ", isFavoriteFolderCard=" + this.isFavoriteFolderCard + ", isPrivateFav=" + this.isPrivateFav + ", collectionMediaCount=" + this.collectionMediaCount + ", isHistoryCollection=" + this.isHistoryCollection + ")";
    }

    // A set bit in mask or mask2 replaces the matching argument with its default value;
    // isLocalFav, isOfflineCache and isHistoryCollection are true unless their bit is set.
    public VideoItem(String bvid, String title, String pic, String ownerName, String ownerFace, long ownerMid,
            long view, long danmaku, int duration, long pubdate, long cid, long aid, String badge, String rcmdTag,
            String trackId, String flowData, String dynamicDesc, List dynamicImages, long dynamicCommentOid,
            int dynamicCommentType, int dynamicImageWidth, int dynamicImageHeight, String dynamicEmoteMap,
            String dynamicForwardVideoTitle, int progress, long viewAt, long epId, boolean isVertical, boolean isPgc,
            long mediaId, String pgcEpCount, String pgcRating, String pgcShowTitle, boolean isLive, String liveTag,
            int badgeColor, String badgeIcon, String historyBusiness, long historyKid, String cornerLabel,
            int localFavNodeCount, long localFavOldestSavedAt, int localFavScreenshotCount,
            String localFavCoverThumbRel, String localFavKind, String offlineId, String offlineCacheState,
            boolean isUgcCollectionCard, boolean isFavoriteFolderCard, boolean isPrivateFav,
            int collectionMediaCount, int mask, int mask2) {
        // Bit n of mask stands for parameter n, and bit n of mask2 for parameter 32+n, counted in
        // the main constructor's order. For example, cid is parameter 10 (0x400) and pgcShowTitle
        // is parameter 32 (mask2 bit 0). The first ten parameters have no bit and are always
        // passed as given. Defaults are 0, "", false, or EmptyList.INSTANCE for dynamicImages.
        // 0x80000000 is the int sign bit, and & still tests it correctly.
        this(bvid, title, pic, ownerName, ownerFace, ownerMid, view, danmaku, duration, pubdate,
                (mask & 0x400) != 0 ? 0L : cid, (mask & 0x800) != 0 ? 0L : aid,
                (mask & 0x1000) != 0 ? "" : badge, (mask & 0x2000) != 0 ? "" : rcmdTag,
                (mask & 0x4000) != 0 ? "" : trackId, (mask & 0x8000) != 0 ? "" : flowData,
                (mask & 0x10000) != 0 ? "" : dynamicDesc,
                (mask & 0x20000) != 0 ? EmptyList.INSTANCE : dynamicImages,
                (mask & 0x40000) != 0 ? 0L : dynamicCommentOid, (mask & 0x80000) != 0 ? 0 : dynamicCommentType,
                (mask & 0x100000) != 0 ? 0 : dynamicImageWidth, (mask & 0x200000) != 0 ? 0 : dynamicImageHeight,
                (mask & 0x400000) != 0 ? "" : dynamicEmoteMap,
                (mask & 0x800000) != 0 ? "" : dynamicForwardVideoTitle,
                (mask & 0x1000000) != 0 ? 0 : progress, (mask & 0x2000000) != 0 ? 0L : viewAt,
                (mask & 0x4000000) != 0 ? 0L : epId, (mask & 0x8000000) != 0 ? false : isVertical,
                (mask & 0x10000000) != 0 ? false : isPgc, (mask & 0x20000000) != 0 ? 0L : mediaId,
                (mask & 0x40000000) != 0 ? "" : pgcEpCount, (mask & 0x80000000) != 0 ? "" : pgcRating,
                (mask2 & 1) != 0 ? "" : pgcShowTitle, (mask2 & 2) != 0 ? false : isLive,
                (mask2 & 4) != 0 ? "" : liveTag, (mask2 & 8) != 0 ? 0 : badgeColor,
                (mask2 & 0x10) != 0 ? "" : badgeIcon, (mask2 & 0x20) != 0 ? "" : historyBusiness,
                (mask2 & 0x40) != 0 ? 0L : historyKid, (mask2 & 0x80) != 0 ? "" : cornerLabel,
                (mask2 & 0x100) == 0,
                (mask2 & 0x200) != 0 ? 0 : localFavNodeCount, (mask2 & 0x400) != 0 ? 0L : localFavOldestSavedAt,
                (mask2 & 0x800) != 0 ? 0 : localFavScreenshotCount,
                (mask2 & 0x1000) != 0 ? "" : localFavCoverThumbRel, (mask2 & 0x2000) != 0 ? "" : localFavKind,
                (mask2 & 0x4000) == 0,
                (mask2 & 0x8000) != 0 ? "" : offlineId, (mask2 & 0x10000) != 0 ? "" : offlineCacheState,
                (mask2 & 0x20000) != 0 ? false : isUgcCollectionCard,
                (mask2 & 0x40000) != 0 ? false : isFavoriteFolderCard,
                (mask2 & 0x80000) != 0 ? false : isPrivateFav,
                (mask2 & 0x100000) != 0 ? 0 : collectionMediaCount,
                (mask2 & 0x200000) == 0);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original exception propagates as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
