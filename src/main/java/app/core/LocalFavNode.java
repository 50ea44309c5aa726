/*
 * Immutable record of one local favourite: a moment in a video given by cid and position, together
 * with a note, subtitle text, creation time and image paths. The constructor passes note,
 * subtitleSnippet and screenshotRel through checkParameterIsNotNull, but not thumbnailRel.
 * withNote copies every other field into a new instance, and equals, hashCode and toString each
 * cover all seven fields.
 */
package app.core;

/** 一条本机收藏。 */
public final class LocalFavNode {

    /** 在该视频中的播放位置，毫秒。 */
    public final long positionMs;

    /** 标定此时刻的 cid。 */
    public final long cid;

    /** 用户备注。 */
    public final String note;

    /** 该时刻的字幕片段。 */
    public final String subtitleSnippet;

    /** 创建时间，ms。 */
    public final long createdAt;

    /** 可选缩略图的相对路径。 */
    public final String thumbnailRel;

    /** 截图的相对路径。 */
    public final String screenshotRel;

    public LocalFavNode(long positionMs, long cid, String note, String subtitleSnippet, long createdAt, String thumbnailRel, String screenshotRel) {
        UtilsKt.checkParameterIsNotNull("note", note);
        UtilsKt.checkParameterIsNotNull("subtitleSnippet", subtitleSnippet);
        UtilsKt.checkParameterIsNotNull("screenshotRel", screenshotRel);
        this.positionMs = positionMs;
        this.cid = cid;
        this.note = note;
        this.subtitleSnippet = subtitleSnippet;
        this.createdAt = createdAt;
        this.thumbnailRel = thumbnailRel;
        this.screenshotRel = screenshotRel;
    }

    /**
     * Builds a changed copy instead of mutating, since every field is final. The new note goes
     * through the same constructor check.
     */
    public static LocalFavNode withNote(LocalFavNode instance, String note) {
        return new LocalFavNode(instance.positionMs, instance.cid, note, instance.subtitleSnippet, instance.createdAt, instance.thumbnailRel, instance.screenshotRel);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocalFavNode)) return false;
        LocalFavNode localFavNode = (LocalFavNode) other;
        if (positionMs != localFavNode.positionMs) return false;
        if (cid != localFavNode.cid) return false;
        if (!UtilsKt.areEqual(note, localFavNode.note)) return false;
        if (!UtilsKt.areEqual(subtitleSnippet, localFavNode.subtitleSnippet)) return false;
        if (createdAt != localFavNode.createdAt) return false;
        if (!UtilsKt.areEqual(thumbnailRel, localFavNode.thumbnailRel)) return false;
        return UtilsKt.areEqual(screenshotRel, localFavNode.screenshotRel);
    }

    @Override
    public final int hashCode() {
        long j = positionMs;
        long j2 = cid;
        // Each long is folded to an int by XOR-ing its high and low 32 bits, then combined with
        // multiply-by-31 steps. For positionMs equal to 1L << 32, the fold gives 1.
        int hashCode = DrawableUtils.addHash(DrawableUtils.addHash((((int) ((j >>> 32) ^ j)) * 31 + ((int) ((j2 >>> 32) ^ j2))) * 31, 31, note), 31, subtitleSnippet);
        long j3 = createdAt;
        int hashCode2 = DrawableUtils.addHash((hashCode + ((int) ((j3 >>> 32) ^ j3))) * 31, 31, thumbnailRel);
        // screenshotRel is added last, with no final multiply, and is hashed directly because the
        // constructor checks it.
        return screenshotRel.hashCode() + hashCode2;
    }

    @Override
    public final String toString() {
        return StringUtils.joinWithLong(positionMs, "LocalFavNode(positionMs=", ", cid=").append(cid).append(", note=").append(note)
                .append(", subtitleSnippet=").append(subtitleSnippet).append(", createdAt=").append(createdAt).append(", thumbnailRel=")
                .append(thumbnailRel).append(", screenshotRel=").append(screenshotRel).append(")").toString();
    }
}
