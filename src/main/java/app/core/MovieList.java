/*
 * Paged result holding an item list and a total count, with equality and hashing over both fields.
 */
package app.core;

import java.util.ArrayList;

public final class MovieList extends PagedResult {
    public final ArrayList items;
    public final long total;

    public MovieList(ArrayList items, long total) {
        this.items = items;
        this.total = total;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof MovieList) {
                MovieList that = (MovieList) object;
                // ArrayList.equals compares the size and then each element in order.
                if (this.items.equals(that.items) && this.total == that.total) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.items.hashCode() * 31;
        long j = this.total;
        // Folds the 64-bit total into an int the way Long.hashCode does, by XORing its high and
        // low halves.
        return hashCode + ((int) (j ^ (j >>> 32)));
    }

    @Override
    public final String toString() {
        return "Movie(items=" + this.items + ", total=" + this.total + ")";
    }
}
