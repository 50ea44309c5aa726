/*
 * Immutable value for one page of detail results: the items, the page number, the page size, the
 * total count, and whether more pages follow. equals, hashCode and toString each use all five
 * fields.
 */
package app.core;

import java.util.List;

public final class DetailPage {
    /**
     * Must be non-null, since equals and hashCode call methods on it.
     */
    public final Object items;
    public final int page;
    public final int pageSize;
    public final boolean hasMore;
    public final int total;

    /**
     * Argument order is list, page, pageSize, total, hasMore, which differs from the order the
     * fields are declared in.
     */
    public DetailPage(List list, int i, int i2, int i3, boolean z) {
        this.items = list;
        this.page = i;
        this.pageSize = i2;
        this.total = i3;
        this.hasMore = z;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof DetailPage)) {
                return false;
            }
            DetailPage detailPage = (DetailPage) obj;
            if (!this.items.equals(detailPage.items) || this.page != detailPage.page || this.pageSize != detailPage.pageSize || this.total != detailPage.total || this.hasMore != detailPage.hasMore) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds each field with multiplier 31; the boolean adds 1231 for true and 1237 for false,
        // as Boolean.hashCode does.
        return (((((((this.items.hashCode() * 31) + this.page) * 31) + this.pageSize) * 31) + this.total) * 31) + (this.hasMore ? 1231 : 1237);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("DetailPage(items=");
        sb.append(this.items);
        sb.append(", page=");
        sb.append(this.page);
        sb.append(", pageSize=");
        sb.append(this.pageSize);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(", hasMore=");
        return sb.append(this.hasMore).append(")").toString();
    }
}
