/*
 * Value holding a keyword, its rank and an icon string, compared on all three fields.
 */
package app.core;

public final class HotItem {
    public final String keyword;
    public final int rank;
    public final String icon;

    public HotItem(int rank, String keyword, String icon) {
        this.keyword = keyword;
        this.rank = rank;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HotItem)) return false;
        HotItem that = (HotItem) other;
        if (!UtilsKt.areEqual(this.keyword, that.keyword)) return false;
        if (this.rank != that.rank) return false;
        if (!UtilsKt.areEqual(this.icon, that.icon)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines keyword, rank and icon with the multiplier 31, covering the same three fields
        // that equals compares, so equal items hash alike.
        int result = keyword.hashCode();
        result = result * 31 + rank;
        result = result * 31 + icon.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints all three fields with keyword first, regardless of the constructor's argument
        // order.
        return "HotItem(keyword=" + keyword + ", rank=" + rank + ", icon=" + icon + ")";
    }
}
