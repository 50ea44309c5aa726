/*
 * Pairs a track group description with its integer position so both travel as one value.
 */
package app.core;

public final class IndexedItem {
    public final TrackGroupInfo item;
    public final int index;

    public IndexedItem(TrackGroupInfo item2, int index2) {
        this.item = item2;
        this.index = index2;
    }
}
