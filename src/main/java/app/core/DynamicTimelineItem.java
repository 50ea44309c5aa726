/*
 * Immutable record of one timeline entry: author, publish time and place, text, optional content,
 * an optional forwarded original with its author, engagement counts and a comment target. equals,
 * hashCode and toString each cover all 18 fields in declaration order, so two items are equal only
 * when every field matches. A field added or removed must be handled in all three methods
 * together, so that equal items keep equal hashes.
 */
package app.core;

public final class DynamicTimelineItem {
    public final String itemId;
    public final String type;
    public final String authorName;
    public final String authorFace;
    public final long authorMid;
    public final long pubTs;
    public final String pubTime;
    public final String pubLocation;
    public final String text;
    public final DynamicContent content;
    public final String originalAuthorName;
    public final DynamicContent originalContent;
    public final long forwardCount;
    public final long commentCount;
    public final long likeCount;
    public final long commentOid;
    public final int commentType;
    public final boolean chargeExclusive;

    /**
     * Only authorFace is checked for null here; the other references are stored as given, and
     * hashCode treats a null itemId, content or originalContent as 0.
     */
    public DynamicTimelineItem(String itemId, String type, String authorName, String authorFace, long authorMid, long pubTs, String pubTime, String pubLocation, String text, DynamicContent content, String originalAuthorName, DynamicContent originalContent, long forwardCount, long commentCount, long likeCount, long commentOid, int commentType, boolean chargeExclusive) {
        UtilsKt.checkParameterIsNotNull("authorFace", authorFace);
        this.itemId = itemId;
        this.type = type;
        this.authorName = authorName;
        this.authorFace = authorFace;
        this.authorMid = authorMid;
        this.pubTs = pubTs;
        this.pubTime = pubTime;
        this.pubLocation = pubLocation;
        this.text = text;
        this.content = content;
        this.originalAuthorName = originalAuthorName;
        this.originalContent = originalContent;
        this.forwardCount = forwardCount;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.commentOid = commentOid;
        this.commentType = commentType;
        this.chargeExclusive = chargeExclusive;
    }

    /**
     * Strings and contents are compared through UtilsKt.areEqual, numbers and the flag with ==,
     * and the first mismatch returns false.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicTimelineItem)) {
            return false;
        }
        DynamicTimelineItem that = (DynamicTimelineItem) other;
        if (!UtilsKt.areEqual(this.itemId, that.itemId)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.type, that.type)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.authorName, that.authorName)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.authorFace, that.authorFace)) {
            return false;
        }
        if (this.authorMid != that.authorMid) {
            return false;
        }
        if (this.pubTs != that.pubTs) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pubTime, that.pubTime)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pubLocation, that.pubLocation)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.text, that.text)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.content, that.content)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.originalAuthorName, that.originalAuthorName)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.originalContent, that.originalContent)) {
            return false;
        }
        if (this.forwardCount != that.forwardCount) {
            return false;
        }
        if (this.commentCount != that.commentCount) {
            return false;
        }
        if (this.likeCount != that.likeCount) {
            return false;
        }
        if (this.commentOid != that.commentOid) {
            return false;
        }
        if (this.commentType != that.commentType) {
            return false;
        }
        return this.chargeExclusive == that.chargeExclusive;
    }

    @Override
    public final int hashCode() {
        // Seeds with itemId's hash (0 for null) times 31, then folds in type, authorName and
        // authorFace through combineHash, each step with the multiplier 31.
        int h0 = DrawableUtil.combineHash(DrawableUtil.combineHash(DrawableUtil.combineHash((this.itemId == null ? 0 : this.itemId.hashCode()) * 31, 31, this.type), 31, this.authorName), 31, this.authorFace);
        long mid = this.authorMid;
        long ts = this.pubTs;
        // Each long is folded to an int as (int)(v ^ (v >>> 32)), the mixing Long.hashCode uses: a
        // pubTs of 0x100000002 gives 0x100000003, which truncates to 3.
        int h = h0 + ((int) (mid ^ (mid >>> 32)));
        int h1 = (h * 31) + ((int) (ts ^ (ts >>> 32)));
        int h2 = DrawableUtil.combineHash(DrawableUtil.combineHash(DrawableUtil.combineHash(h1 * 31, 31, this.pubTime), 31, this.pubLocation), 31, this.text);
        DynamicContent dynamicContent = this.content;
        // A null content adds 0 instead of throwing, in line with the null-tolerant areEqual in
        // equals.
        int h3 = DrawableUtil.combineHash((h2 + (dynamicContent == null ? 0 : dynamicContent.hashCode())) * 31, 31, this.originalAuthorName);
        DynamicContent original = this.originalContent;
        int h4 = (h3 + (original != null ? original.hashCode() : 0)) * 31;
        long fwd = this.forwardCount;
        long cmt = this.commentCount;
        long lk = this.likeCount;
        long oid = this.commentOid;
        // The flag adds 1231 for true and 1237 for false, the values Boolean.hashCode returns.
        return (((((h4 + (int) (fwd ^ (fwd >>> 32))) * 31 + (int) (cmt ^ (cmt >>> 32))) * 31 + (int) (lk ^ (lk >>> 32))) * 31
                + (int) (oid ^ (oid >>> 32))) * 31 + this.commentType) * 31 + (this.chargeExclusive ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // The first label is "id=" for itemId; the other labels match their field names.
        StringBuilder builder = StringUtil.appendAll("DynamicTimelineItem(id=", this.itemId, ", type=", this.type, ", authorName=");
        DrawableUtil.appendFields(builder, this.authorName, ", authorFace=", this.authorFace, ", authorMid=");
        // authorMid and the fields after it are appended directly, so a null reference prints as
        // "null" and contents print through their own toString.
        builder.append(this.authorMid);
        StringUtil.appendWithLong(builder, ", pubTs=", this.pubTs, ", pubTime=");
        DrawableUtil.appendFields(builder, this.pubTime, ", pubLocation=", this.pubLocation, ", text=");
        builder.append(this.text);
        builder.append(", content=");
        builder.append(this.content);
        builder.append(", originalAuthorName=");
        builder.append(this.originalAuthorName);
        builder.append(", originalContent=");
        builder.append(this.originalContent);
        builder.append(", forwardCount=");
        builder.append(this.forwardCount);
        StringUtil.appendWithLong(builder, ", commentCount=", this.commentCount, ", likeCount=");
        builder.append(this.likeCount);
        StringUtil.appendWithLong(builder, ", commentOid=", this.commentOid, ", commentType=");
        builder.append(this.commentType);
        builder.append(", chargeExclusive=");
        builder.append(this.chargeExclusive);
        builder.append(")");
        return builder.toString();
    }
}
