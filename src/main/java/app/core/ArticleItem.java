/*
 * Immutable value record for one article, holding its id, title, summary, author id and name,
 * covers, view and like counts and publication time. equals compares all nine fields. hashCode
 * mixes the same fields in the same order with multiplier 31. toString lists them as name=value
 * pairs.
 */
package app.core;

import java.util.List;

public final class ArticleItem {
    public final long id;
    public final String title;
    public final String summary;
    public final long authorMid;
    public final String authorName;
    /**
     * Declared as Object, though the constructor only accepts a List, so equals and hashCode
     * depend on whatever List the caller passed.
     */
    public final Object covers;
    public final long view;
    public final long like;
    public final long pubTime;

    public ArticleItem(long id, String title, String summary, long authorMid, String authorName, List covers, long view, long like, long pubTime) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.authorMid = authorMid;
        this.authorName = authorName;
        this.covers = covers;
        this.view = view;
        this.like = like;
        this.pubTime = pubTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArticleItem)) {
            return false;
        }
        ArticleItem articleItem = (ArticleItem) obj;
        return this.id == articleItem.id && this.title.equals(articleItem.title) && this.summary.equals(articleItem.summary) && this.authorMid == articleItem.authorMid && this.authorName.equals(articleItem.authorName) && this.covers.equals(articleItem.covers) && this.view == articleItem.view && this.like == articleItem.like && this.pubTime == articleItem.pubTime;
    }

    @Override
    public final int hashCode() {
        long idValue = this.id;
        // Each long is folded to an int by XOR-ing its high and low 32-bit halves before mixing,
        // so 0x100000002 becomes 1 ^ 2 = 3. Title, summary and authorName are mixed in through
        // DrawableUtils.hashWith.
        int hash = DrawableUtils.hashWith(DrawableUtils.hashWith(((int) (idValue ^ (idValue >>> 32))) * 31, 31, this.title), 31, this.summary);
        long mid = this.authorMid;
        int hash2 = DrawableUtils.hashWith((hash + ((int) (mid ^ (mid >>> 32)))) * 31, 31, this.authorName);
        int hash3 = (this.covers.hashCode() + hash2) * 31;
        long views = this.view;
        long likes = this.like;
        long time = this.pubTime;
        return ((hash3 + ((int) (views ^ (views >>> 32)))) * 31 + ((int) (likes ^ (likes >>> 32)))) * 31 + ((int) (time ^ (time >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ArticleItem(id=").append(this.id).append(", title=").append(this.title);
        builder.append(", summary=");
        builder.append(this.summary);
        builder.append(", authorMid=");
        builder.append(this.authorMid);
        builder.append(", authorName=");
        builder.append(this.authorName);
        builder.append(", covers=");
        builder.append(this.covers);
        builder.append(", view=");
        builder.append(this.view);
        // Appends the like count between its own label and the pubTime label, so the output keeps
        // the constructor's field order.
        StringUtils.appendLong(builder, ", like=", this.like, ", pubTime=");
        builder.append(this.pubTime);
        builder.append(")");
        return builder.toString();
    }
}
