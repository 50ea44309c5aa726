/*
 * Holds a fixed snapshot of one playback: the stream url and headers, DASH segments, position,
 * play state and speed, display metadata, the activity and launch intent that host it, live-room
 * fields, and video identifiers such as bvid, cid, epId and season. The main constructor stores
 * every argument and derives aid from videoInfo. The second constructor fills chosen arguments
 * with defaults by a bit mask. copy builds a new instance from an existing one, keeping the fields
 * that another mask selects. Equality, hashing and text output cover the twenty-seven constructor
 * fields only, so aid, fnval and extraParams never take part in them.
 */
package app.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlayerSession {
    public final String url;

    public final boolean isDash;
    public final Map headers;
    public final List<Segment3> segments;
    public final long positionMs;
    public final boolean playing;
    public final float speed;
    public final String title;
    public final String author;
    public final String coverUrl;
    public final boolean live;
    public final Class activity;
    public final Intent launchIntent;
    public final int liveRoomId;
    public final int liveQuality;
    public final String bvid;
    public final long cid;
    public final long durationMs;
    public final long epId;
    public final int quality;
    public final int audioId;
    public final long seasonId;
    public final int subType;
    public final VideoInfo videoInfo;
    public final boolean blanaActive;
    public final List episodes;
    public final int episodeIndex;
    /** The video's aid (from videoInfo; 0 for a live room or a session without it). */
    public final long aid;
    /** The play-url format bits and extra play-url query the player used; 0 / null take the API's defaults. */
    public int fnval;
    /**
     * Both are plain mutable fields that no constructor sets, so every new instance, including
     * each result of copy, starts with 0 and null until a caller assigns them; changing them
     * leaves equals and hashCode unaffected.
     */
    public Map extraParams;

    public PlayerSession(String url, boolean isDash, Map headers, List segments, long positionMs, boolean playing, float speed, String title, String author, String coverUrl, boolean live, Class activity, Intent launchIntent, int liveRoomId, int liveQuality, String bvid, long cid, long durationMs, long epId, int quality, int audioId, long seasonId, int subType, VideoInfo videoInfo, boolean blanaActive, List episodes, int episodeIndex) {
        // Only url, title, bvid and episodes are passed to the null check here; headers, segments,
        // author, coverUrl, activity and launchIntent are checked only on the copy path.
        UtilsKt.checkParameterIsNotNull("url", url);
        UtilsKt.checkParameterIsNotNull("title", title);
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        UtilsKt.checkParameterIsNotNull("episodes", episodes);
        this.url = url;

        this.isDash = isDash;
        this.headers = headers;
        this.segments = segments;
        this.positionMs = positionMs;
        this.playing = playing;
        this.speed = speed;
        this.title = title;
        this.author = author;
        this.coverUrl = coverUrl;
        this.live = live;
        this.activity = activity;
        this.launchIntent = launchIntent;
        this.liveRoomId = liveRoomId;
        this.liveQuality = liveQuality;
        this.bvid = bvid;
        this.cid = cid;
        this.durationMs = durationMs;
        this.epId = epId;
        this.quality = quality;
        this.audioId = audioId;
        this.seasonId = seasonId;
        this.subType = subType;
        this.videoInfo = videoInfo;
        this.blanaActive = blanaActive;
        this.episodes = episodes;
        this.episodeIndex = episodeIndex;
        // aid is computed once here from the videoInfo argument, so a copy that swaps videoInfo
        // gets the new aid through this line.
        this.aid = videoInfo != null ? videoInfo.aid : 0L;
    }

    // A set bit in i4 keeps the corresponding field of playerSession instead of the passed value.
    public static PlayerSession copy(PlayerSession playerSession, String str, boolean z, Map map, ArrayList arrayList, long j, boolean z2, String str2, String str3, String str4, long j2, long j3, long j4, int i, int i2, VideoInfo videoInfo, int i3, int i4) {
        // Each mask bit matches the field's position in the main constructor's parameter list,
        // from bit 1 for url up to bit 67108864 for episodeIndex; for example, i4 = 1 | 65536
        // keeps the source url and cid and takes every other masked field from the arguments.
        if ((i4 & 1) != 0) {
            str = playerSession.url;
        }
        String str5 = str;
        if ((i4 & 2) != 0) {
            z = playerSession.isDash;
        }
        boolean z3 = z;
        Map map2 = (i4 & 4) != 0 ? playerSession.headers : map;
        List list = (i4 & 8) != 0 ? playerSession.segments : arrayList;
        // speed, author, live, activity, launchIntent, liveRoomId, liveQuality, seasonId, subType,
        // blanaActive and episodes have no argument and are always copied from the source session,
        // while positionMs and playing always come from j and z2 whatever the mask says.
        float f = playerSession.speed;
        String str6 = (i4 & 128) != 0 ? playerSession.title : str2;
        String str7 = playerSession.author;
        String str8 = (i4 & 512) != 0 ? playerSession.coverUrl : str3;
        boolean z5 = playerSession.live;
        Class cls = playerSession.activity;
        Intent intent = playerSession.launchIntent;
        int i5 = playerSession.liveRoomId;
        int i6 = playerSession.liveQuality;
        String str9 = (i4 & 32768) != 0 ? playerSession.bvid : str4;
        long j5 = (i4 & 65536) != 0 ? playerSession.cid : j2;
        long j6 = (i4 & 131072) != 0 ? playerSession.durationMs : j3;
        long j7 = (i4 & 262144) != 0 ? playerSession.epId : j4;
        int i7 = (i4 & 524288) != 0 ? playerSession.quality : i;
        int i8 = (1048576 & i4) != 0 ? playerSession.audioId : i2;
        long j8 = playerSession.seasonId;
        int i9 = playerSession.subType;
        VideoInfo videoInfo2 = (8388608 & i4) != 0 ? playerSession.videoInfo : videoInfo;
        boolean z4 = playerSession.blanaActive;
        List list2 = playerSession.episodes;
        int i10 = (i4 & 67108864) != 0 ? playerSession.episodeIndex : i3;
        // These checks run on the merged values, so a null argument whose mask bit is set is
        // replaced by the source field before it is checked.
        UtilsKt.checkParameterIsNotNull("url", str5);
        UtilsKt.checkParameterIsNotNull("headers", map2);
        UtilsKt.checkParameterIsNotNull("segments", list);
        UtilsKt.checkParameterIsNotNull("title", str6);
        UtilsKt.checkParameterIsNotNull("author", str7);
        UtilsKt.checkParameterIsNotNull("coverUrl", str8);
        UtilsKt.checkParameterIsNotNull("activity", cls);
        UtilsKt.checkParameterIsNotNull("launchIntent", intent);
        UtilsKt.checkParameterIsNotNull("bvid", str9);
        UtilsKt.checkParameterIsNotNull("episodes", list2);
        return new PlayerSession(str5, z3, map2, list, j, z2, f, str6, str7, str8, z5, cls, intent, i5, i6, str9, j5, j6, j7, i7, i8, j8, i9, videoInfo2, z4, list2, i10);
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity short-circuits to true; any other object that is not a PlayerSession, including
        // null, falls through to false at the end.
        if (this != obj) {
            if (obj instanceof PlayerSession) {
                PlayerSession other = (PlayerSession) obj;
                // Reference fields go through UtilsKt.areEqual, primitives through ==, and speed
                // through Float.compare, so two NaN speeds count as equal while 0.0f and -0.0f do
                // not.
                if (UtilsKt.areEqual(url, other.url) && isDash == other.isDash && UtilsKt.areEqual(headers, other.headers) && UtilsKt.areEqual(segments, other.segments) && positionMs == other.positionMs && playing == other.playing && Float.compare(speed, other.speed) == 0 && UtilsKt.areEqual(title, other.title) && UtilsKt.areEqual(author, other.author) && UtilsKt.areEqual(coverUrl, other.coverUrl) && live == other.live && UtilsKt.areEqual(activity, other.activity) && UtilsKt.areEqual(launchIntent, other.launchIntent) && liveRoomId == other.liveRoomId && liveQuality == other.liveQuality && UtilsKt.areEqual(bvid, other.bvid) && cid == other.cid && durationMs == other.durationMs && epId == other.epId && quality == other.quality && audioId == other.audioId && seasonId == other.seasonId && subType == other.subType && UtilsKt.areEqual(videoInfo, other.videoInfo) && blanaActive == other.blanaActive && UtilsKt.areEqual(episodes, other.episodes) && episodeIndex == other.episodeIndex) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash follows the usual 31-multiplier chain, with booleans as 1231 or 1237 and longs
        // folded as high word XOR low word, matching Boolean.hashCode and Long.hashCode; for
        // example, a url.hashCode() of 2 with isDash false gives (62 + 1237) * 31 = 40269 for i2.
        int urlHash = url.hashCode() * 31;
        // The value is kept in a local because the final blanaActive term reuses it as the false
        // value.
        int i = 1237;
        int i2 = (urlHash + (isDash ? 1231 : 1237)) * 31;
        int combineHashList = DrawableUtils.combineHashList((headers.hashCode() + i2) * 31, 31, segments);
        long j = positionMs;
        int i3 = ((combineHashList + (int) (j ^ (j >>> 32))) * 31 + (playing ? 1231 : 1237)) * 31;
        // speed is hashed by Float.floatToIntBits, which keeps the hash consistent with the
        // Float.compare test in equals.
        int combineHashString = (DrawableUtils.combineHashString(DrawableUtils.combineHashString(DrawableUtils.combineHashString((Float.floatToIntBits(speed) + i3) * 31, 31, title), 31, author), 31, coverUrl) + (live ? 1231 : 1237)) * 31;
        int activityHash = (activity.hashCode() + combineHashString) * 31;
        int combineHashString2 = DrawableUtils.combineHashString((((launchIntent.hashCode() + activityHash) * 31 + liveRoomId) * 31 + liveQuality) * 31, 31, bvid);
        long j2 = cid;
        long j3 = durationMs;
        long j4 = epId;
        int i6 = (((((combineHashString2 + (int) (j2 ^ (j2 >>> 32))) * 31 + (int) (j3 ^ (j3 >>> 32))) * 31 + (int) (j4 ^ (j4 >>> 32))) * 31 + quality) * 31 + audioId) * 31;
        long j5 = seasonId;
        int i9 = ((i6 + (int) (j5 ^ (j5 >>> 32))) * 31 + subType) * 31;
        VideoInfo info = videoInfo;
        // videoInfo is the only field given a null branch here, contributing 0 when absent;
        // episodeIndex is added last without a further multiply.
        return DrawableUtils.combineHashList(((i9 + (info == null ? 0 : info.hashCode())) * 31 + (blanaActive ? 1231 : i)) * 31, 31, episodes) + episodeIndex;
    }

    @Override
    public final String toString() {
        // The text opens with "Request(" and lists fields in declaration order; aid, fnval and
        // extraParams are left out.
        StringBuilder builder = new StringBuilder("Request(url=");
        builder.append(this.url);
        builder.append(", isDash=");
        builder.append(this.isDash);
        builder.append(", headers=");
        builder.append(this.headers);
        builder.append(", segments=");
        builder.append(this.segments);
        builder.append(", positionMs=");
        builder.append(this.positionMs);
        builder.append(", playing=");
        builder.append(this.playing);
        builder.append(", speed=");
        builder.append(this.speed);
        builder.append(", title=");
        builder.append(this.title);
        DrawableUtils.appendTwoStrings(builder, ", author=", this.author, ", coverUrl=", this.coverUrl);
        builder.append(", live=");
        builder.append(this.live);
        builder.append(", activity=");
        builder.append(this.activity);
        builder.append(", launchIntent=");
        builder.append(this.launchIntent);
        builder.append(", liveRoomId=");
        builder.append(this.liveRoomId);
        builder.append(", liveQuality=");
        builder.append(this.liveQuality);
        builder.append(", bvid=");
        builder.append(this.bvid);
        StringUtils.appendLong(builder, ", cid=", this.cid, ", durationMs=");
        builder.append(this.durationMs);
        StringUtils.appendLong(builder, ", epId=", this.epId, ", quality=");
        DrawableUtils.appendTwoInts(builder, this.quality, ", audioId=", this.audioId, ", seasonId=");
        DrawableUtils.appendLongAndInt(builder, this.seasonId, ", subType=", this.subType);
        return builder.append(", videoInfo=").append(this.videoInfo).append(", blanaActive=").append(this.blanaActive).append(", episodes=").append(this.episodes).append(", episodeIndex=").append(this.episodeIndex).append(")").toString();
    }

    // A set bit in i6 replaces the corresponding argument with its default value.
    public PlayerSession(String str, boolean z, Map map, List list, long j, boolean z2, float f, String str2, String str3, String str4, boolean z3, Class cls, Intent intent, int i, int i2, String str5, long j2, long j3, long j4, int i3, int i4, long j5, int i5, VideoInfo videoInfo, boolean z4, List list2, int i6, int i7) {
        // Bits 8192 through 67108864 each stand for one parameter from liveRoomId to episodeIndex,
        // at the same positions as in the copy mask. The defaults are 0, 0L, "", null, false or
        // EmptyList.INSTANCE, except quality, which becomes 80, and episodeIndex, which becomes
        // -1. The first thirteen arguments have no bit and always pass through unchanged; for
        // example, i7 = 524288 | 67108864 yields quality 80 and episodeIndex -1, with all other
        // arguments as given.
        this(str, z, map, list, j, z2, f, str2, str3, str4, z3, cls, intent, (i7 & 8192) != 0 ? 0 : i, (i7 & 16384) != 0 ? 0 : i2, (32768 & i7) != 0 ? "" : str5, (65536 & i7) != 0 ? 0L : j2, (131072 & i7) != 0 ? 0L : j3, (262144 & i7) != 0 ? 0L : j4, (524288 & i7) != 0 ? 80 : i3, (1048576 & i7) != 0 ? 0 : i4, (2097152 & i7) != 0 ? 0L : j5, (i7 & 4194304) != 0 ? 0 : i5, (8388608 & i7) != 0 ? null : videoInfo, (i7 & 16777216) != 0 ? false : z4, (33554432 & i7) != 0 ? EmptyList.INSTANCE : list2, (i7 & 67108864) != 0 ? -1 : i6);
    }
}
