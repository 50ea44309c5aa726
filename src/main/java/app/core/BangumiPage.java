/*
 * Holds one page of results as an item list plus a separate total count, and gives it value
 * semantics: equals, hashCode and toString all use exactly those two fields.
 */
package app.core;

import java.util.ArrayList;

public final class BangumiPage extends PagedResult {
    public final ArrayList items;
    public final long total;

    public BangumiPage(ArrayList arrayList, long j) {
        this.items = arrayList;
        this.total = j;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BangumiPage)) {
            return false;
        }
        BangumiPage bangumiPage = (BangumiPage) obj;
        return this.items.equals(bangumiPage.items) && this.total == bangumiPage.total;
    }

    public int hashCode() {
        int hashCode = this.items.hashCode() * 31;
        // Folds the 64-bit total into an int by XOR-ing its high and low halves, as Long.hashCode
        // does.
        long j = this.total;
        return hashCode + ((int) (j ^ (j >>> 32)));
    }

    public String toString() {
        return "Bangumi(items=" + this.items + ", total=" + this.total + ")";
    }
}
