/*
 * Holds one player result, made up of subtitle tracks, a danmaku mask, a graph version, chapters
 * and highlights, with value equality over all five. The no-argument form stands for no data:
 * empty lists, no mask and version 0.
 */
package app.core;

import java.util.List;

public final class PlayerV2Result {
    public final Object subtitleTracks;
    public final MaskData danmakuMask;
    public final int graphVersion;
    public final List chapters;
    public final List highlights;

    public PlayerV2Result() {
        this(EmptyList.INSTANCE, null, 0, EmptyList.INSTANCE, EmptyList.INSTANCE);
    }

    @Override // java.lang.Object
    public final boolean equals(Object areEqual) {
        if (this != areEqual) {
            if (areEqual instanceof PlayerV2Result) {
                PlayerV2Result other = (PlayerV2Result) areEqual;
                // The mask may be null, and areEqual is relied on to compare it and the lists on
                // both sides.
                if (UtilsKt.areEqual(this.subtitleTracks, other.subtitleTracks) && UtilsKt.areEqual(this.danmakuMask, other.danmakuMask) && this.graphVersion == other.graphVersion && UtilsKt.areEqual(this.chapters, other.chapters) && UtilsKt.areEqual(this.highlights, other.highlights)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the usual chain multiplying by 31 over the same five fields, so equal results hash
        // alike. A null mask adds 0, but subtitleTracks, chapters and highlights must be non-null
        // here.
        int hashCode = this.subtitleTracks.hashCode() * 31;
        MaskData danmakuMask = this.danmakuMask;
        return this.highlights.hashCode() + DrawableUtils.combineHash((((hashCode + (danmakuMask == null ? 0 : danmakuMask.hashCode())) * 31) + this.graphVersion) * 31, 31, this.chapters);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "PlayerV2Result(subtitleTracks=" + this.subtitleTracks + ", danmakuMask=" + this.danmakuMask + ", graphVersion=" + this.graphVersion + ", chapters=" + this.chapters
                + ", highlights=" + this.highlights + ")";
    }

    public PlayerV2Result(List list, MaskData danmakuMask, int graphVersion, List list2, List list3) {
        this.subtitleTracks = list;
        this.danmakuMask = danmakuMask;
        this.graphVersion = graphVersion;
        this.chapters = list2;
        this.highlights = list3;
    }
}
