/*
 * Value object for one page of related videos: the item list plus the offset string for the next
 * page. Equality and hashing use both fields.
 */
package app.core;

import java.util.List;

public final class RelatedVideosPage {
    /**
     * Typed as Object even though the constructor takes a List. equals and hashCode call methods
     * on both items and nextOffset, so neither may be null.
     */
    public final Object items;

    public final String nextOffset;

    public RelatedVideosPage(String nextOffset, List items) {
        this.items = items;
        this.nextOffset = nextOffset;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof RelatedVideosPage) {
            RelatedVideosPage relatedVideosPage = (RelatedVideosPage)o;
            return (this.items.equals(relatedVideosPage.items) && this.nextOffset.equals(relatedVideosPage.nextOffset));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.items.hashCode();
        return i * 31 + this.nextOffset.hashCode();
    }

    @Override
    public final String toString() {
        return "RelatedVideosPage(items=" + this.items + ", nextOffset=" + this.nextOffset + ")";
    }
}
