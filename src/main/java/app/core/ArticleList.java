/*
 * Pairs an item list with a total count in final fields, and compares and hashes instances by both
 * values.
 */
package app.core;

import java.util.ArrayList;

public final class ArticleList extends PagedResult {
    public final ArrayList items;

    public final long total;

    public ArticleList(ArrayList arrayList, long total) {
        this.items = arrayList;
        this.total = total;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if ((obj instanceof ArticleList) && this.items.equals(((ArticleList) obj).items)) {
                return ((ArticleList) obj).total == this.total;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The long total is folded by XOR of its high and low 32 bits and added to 31 times the
        // list hash; for an empty list (hash 1) and total 5 this gives 31 + 5 = 36.
        int itemsHash = this.items.hashCode() * 31;
        long value = this.total;
        return ((int) (value ^ (value >>> 32))) + itemsHash;
    }

    public final String toString() {
        return "Articles(items=" + this.items + ", total=" + this.total + ")";
    }
}
