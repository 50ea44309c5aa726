/*
 * Immutable value for one recommendation shown after playback finishes. The constructor sets six
 * public final fields once, and equals, hashCode and toString are each built from all six, so two
 * instances holding the same data compare equal and hash alike.
 */
package app.core;

/**
 * 播放完成后的一条推荐。
 */
public final class CompletionRecommendation {

    public final String bvid;

    public final String title;

    public final String pic;

    public final String owner;

    public final int viewCount;

    public final int duration;

    /**
     * The two ints come first in the parameter list, ahead of the four strings, even though the
     * fields declare them last. Callers must pass viewCount and duration in these first two
     * positions.
     */
    public CompletionRecommendation(int viewCount, int duration, String bvid, String title, String pic, String owner) {
        this.bvid = bvid;
        this.title = title;
        this.pic = pic;
        this.owner = owner;
        this.viewCount = viewCount;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CompletionRecommendation)) return false;
        CompletionRecommendation completionRecommendation = (CompletionRecommendation) other;
        if (!UtilsKt.areEqual(bvid, completionRecommendation.bvid)) return false;
        if (!UtilsKt.areEqual(title, completionRecommendation.title)) return false;
        if (!UtilsKt.areEqual(pic, completionRecommendation.pic)) return false;
        if (!UtilsKt.areEqual(owner, completionRecommendation.owner)) return false;
        if (viewCount != completionRecommendation.viewCount) return false;
        return duration == completionRecommendation.duration;
    }

    @Override
    public final int hashCode() {
        int hashCode = bvid.hashCode();
        // Starts from bvid's own hashCode and folds in the other fields in declaration order,
        // multiplying by 31 at each step, so a change to any single field changes the result.
        return ((DrawableUtils.addHash(DrawableUtils.addHash(DrawableUtils.addHash(hashCode * 31, 31, title), 31, pic), 31, owner) + viewCount) * 31) + duration;
    }

    @Override
    public final String toString() {
        StringBuilder sb = UiHelper.builderOf("CompletionRecommendation(bvid=", bvid, ", title=", title, ", pic=");
        DrawableUtils.appendPair(sb, pic, ", owner=", owner, ", viewCount=");
        sb.append(viewCount);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(")");
        return sb.toString();
    }
}
