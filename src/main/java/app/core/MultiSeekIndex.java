package app.core;

/**
 * The seek indexes of a file's streams (one per stream); a seek uses the index whose point lies
 * earliest in the file.
 */
public final class MultiSeekIndex {
    public final SeekIndex[] indexes;

    public MultiSeekIndex(SeekIndex[] indexes) {
        this.indexes = indexes;
    }
}
