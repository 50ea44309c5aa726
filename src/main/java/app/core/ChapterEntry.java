package app.core;

/**
 * The row of one top-level comment; index is its position in ChapterAdapter.comments.
 */
public final class ChapterEntry extends ChapterItem {
    public final int index;

    public ChapterEntry(int index) {
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof ChapterEntry && ((ChapterEntry) obj).index == index);
    }

    @Override
    public final int hashCode() {
        return index;
    }

    @Override
    public final String toString() {
        return "ChapterEntry(index=" + index + ")";
    }
}
