/*
 * Immutable holder for the parts of a video detail page: the video info, uploader data, tags,
 * related items, the user's action state and staff follow states. Equality and hashing compare all
 * six fields in order, and toString prints each of them.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VideoDetailBundle {
    public final VideoInfo info;
    public final Map upInfo;
    public final List tags;
    public final List related;
    public final VideoAction action;
    public final Map staffFollows;

    /**
     * Related items must be passed as an ArrayList, though the field is kept as a List.
     */
    public VideoDetailBundle(VideoInfo videoInfo, Map map, List list, ArrayList arrayList, VideoAction videoAction, Map map2) {
        this.info = videoInfo;
        this.upInfo = map;
        this.tags = list;
        this.related = arrayList;
        this.action = videoAction;
        this.staffFollows = map2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoDetailBundle)) {
            return false;
        }
        VideoDetailBundle videoDetailBundle = (VideoDetailBundle) obj;
        // Two bundles are equal only when all six field pairs match under UtilsKt.areEqual.
        return UtilsKt.areEqual(this.info, videoDetailBundle.info) && UtilsKt.areEqual(this.upInfo, videoDetailBundle.upInfo) && UtilsKt.areEqual(this.tags, videoDetailBundle.tags) && UtilsKt.areEqual(this.related, videoDetailBundle.related) && UtilsKt.areEqual(this.action, videoDetailBundle.action) && UtilsKt.areEqual(this.staffFollows, videoDetailBundle.staffFollows);
    }

    @Override
    public final int hashCode() {
        // info is dereferenced without a check, so it must be non-null. Each other field adds 0
        // when it is null.
        int hashCode = this.info.hashCode() * 31;
        Map map = this.upInfo;
        // Each step multiplies the running sum by 31 before adding the next field. For example,
        // info hash 1 and upInfo hash 2 give (31 + 2) * 31 = 1023 going into tags.
        int hashCode2 = (hashCode + (map == null ? 0 : map.hashCode())) * 31;
        List list = this.tags;
        int hashCode3 = (hashCode2 + (list == null ? 0 : list.hashCode())) * 31;
        List list2 = this.related;
        int hashCode4 = (hashCode3 + (list2 == null ? 0 : list2.hashCode())) * 31;
        VideoAction videoAction = this.action;
        int hashCode5 = (hashCode4 + (videoAction == null ? 0 : videoAction.hashCode())) * 31;
        Map map2 = this.staffFollows;
        return hashCode5 + (map2 != null ? map2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "VideoDetailBundle(info=" + this.info + ", upInfo=" + this.upInfo + ", tags=" + this.tags + ", related=" + this.related + ", action=" + this.action + ", staffFollows=" + this.staffFollows + ")";
    }
}
