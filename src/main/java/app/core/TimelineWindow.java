/*
 * A mutable record of one window of a playback timeline: its media item, an opaque tag, times in
 * microseconds, the seekable, dynamic and placeholder flags, and a period index range. A new
 * instance points at a shared placeholder uid and media item. update refills every field in one
 * call, and equals and hashCode compare every field except manifest, which update always clears.
 */
package app.core;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class TimelineWindow {
    /**
     * A bare Object, so it equals only itself; every window carries it as uid, whether new or
     * updated.
     */
    public static final Object PLACEHOLDER_UID;
    /**
     * Built once in the static block from an empty URI and empty lists, and used whenever a window
     * has no real item.
     */
    public static final MediaItem PLACEHOLDER_TIMELINE;
    public boolean isDynamic;
    public boolean isPlaceholder;
    public boolean isSeekable;
    /**
     * The period range covered by the window; update always sets the first to 0 and takes the last
     * from the caller.
     */
    public int lastPeriodIndex;
    public int firstPeriodIndex;
    public long presentationTimeUs;
    public long windowPositionUs;
    public long windowStartUs;
    public long durationUs;
    public long defaultPositionUs;
    public Object manifest;
    public PlaybackWindow trackInfo;
    public long positionInFirstPeriodUs;
    public MediaItem timeline;
    public Object tag;
    public Object uid;

    static {
        Object obj = new Object();
        PLACEHOLDER_UID = obj;
        Stamp stamp = new Stamp();
        List emptyList = Collections.EMPTY_LIST;
        ImmutableList immutableEmpty = ImmutableObjectArray.EMPTY;
        PlaybackWindowBuilder builder = new PlaybackWindowBuilder();
        Sentinel2 emptySentinel = Sentinel2.EMPTY;
        Uri uri = Uri.EMPTY;
        LocalSource localConfiguration = null;
        if (uri != null) {
            localConfiguration = new LocalSource(uri, null, null, emptyList, immutableEmpty, -9223372036854775807L);
        }
        PLACEHOLDER_TIMELINE = new MediaItem("androidx.media3.common.Timeline", new DefaultLoader(stamp), localConfiguration, new PlaybackWindow(builder), MediaMetadata2.EMPTY, emptySentinel);
        FieldKeys.intToKeys(1, 2, 3, 4, 5);
        FieldKeys.intToKeys(6, 7, 8, 9, 10);
        Util.intToKey(11);
        Util.intToKey(12);
        Util.intToKey(13);
    }
    public TimelineWindow() {
        this.uid = TimelineWindow.PLACEHOLDER_UID;
        this.timeline = TimelineWindow.PLACEHOLDER_TIMELINE;
    }

    /**
     * False for a new window; true only after update was given a non-null trackInfo.
     */
    public final boolean hasTrackInfo() {
        return this.trackInfo != null;
    }

    public final void update(MediaItem mediaItem, Object tag, long presentationTimeUs, long windowStartUs, long windowPositionUs, boolean isSeekable, boolean isDynamic, PlaybackWindow trackInfo, long defaultPositionUs, long durationUs, int lastPeriodIndex, long positionInFirstPeriodUs) {
        this.uid = TimelineWindow.PLACEHOLDER_UID;
        // A null item falls back to the placeholder, so update never leaves timeline null, which
        // hashCode relies on.
        this.timeline = mediaItem != null ? mediaItem : TimelineWindow.PLACEHOLDER_TIMELINE;
        if (mediaItem != null) {
            LocalSource localConfiguration = mediaItem.localConfiguration;
        }
        this.manifest = null;
        this.tag = tag;
        this.presentationTimeUs = presentationTimeUs;
        this.windowStartUs = windowStartUs;
        this.windowPositionUs = windowPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.trackInfo = trackInfo;
        this.defaultPositionUs = defaultPositionUs;
        this.durationUs = durationUs;
        this.firstPeriodIndex = 0;
        this.lastPeriodIndex = lastPeriodIndex;
        this.positionInFirstPeriodUs = positionInFirstPeriodUs;
        // Every update marks the window as not a placeholder, even when the placeholder item was
        // substituted.
        this.isPlaceholder = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly this class, so any other type is unequal; manifest plays no part.
        if (obj != null && TimelineWindow.class.equals(obj.getClass())) {
            TimelineWindow other = (TimelineWindow) obj;
            if (Util.areEqual(uid, other.uid) && Util.areEqual(timeline, other.timeline) && Util.areEqual(tag, other.tag) && Util.areEqual(trackInfo, other.trackInfo) && presentationTimeUs == other.presentationTimeUs && windowStartUs == other.windowStartUs && windowPositionUs == other.windowPositionUs && isSeekable == other.isSeekable && isDynamic == other.isDynamic && isPlaceholder == other.isPlaceholder && defaultPositionUs == other.defaultPositionUs && durationUs == other.durationUs && firstPeriodIndex == other.firstPeriodIndex && lastPeriodIndex == other.lastPeriodIndex && positionInFirstPeriodUs == other.positionInFirstPeriodUs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with 7 * 31 = 217 and folds each field in by multiplying by 31; uid and timeline
        // are dereferenced without a null check, relying on the constructor and update never
        // storing null.
        int hashCode = (uid.hashCode() + 217) * 31;
        int hashCode2 = (timeline.hashCode() + hashCode) * 31;
        Object obj = tag;
        int hashCode3 = (hashCode2 + (obj == null ? 0 : obj.hashCode())) * 31;
        PlaybackWindow window = trackInfo;
        int hashCode4 = (hashCode3 + (window != null ? window.hashCode() : 0)) * 31;
        // Each long is folded to an int by xoring its two halves, so 0x100000002 gives 1 ^ 2 = 3;
        // each boolean adds 1 or 0.
        int hashCode5 = ((((((hashCode4 + (int) (presentationTimeUs ^ (presentationTimeUs >>> 32))) * 31 + (int) (windowStartUs ^ (windowStartUs >>> 32))) * 31 + (int) (windowPositionUs ^ (windowPositionUs >>> 32))) * 31 + (isSeekable ? 1 : 0)) * 31 + (isDynamic ? 1 : 0)) * 31 + (isPlaceholder ? 1 : 0)) * 31;
        int hashCode6 = ((((hashCode5 + (int) (defaultPositionUs ^ (defaultPositionUs >>> 32))) * 31 + (int) (durationUs ^ (durationUs >>> 32))) * 31 + firstPeriodIndex) * 31 + lastPeriodIndex) * 31;
        return hashCode6 + (int) (positionInFirstPeriodUs ^ (positionInFirstPeriodUs >>> 32));
    }
}
