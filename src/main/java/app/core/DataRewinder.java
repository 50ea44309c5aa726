package app.core;

/**
 * The rewinder of data that needs no rewinding (kind 1 of ResourceLoaderFactory): rewind hands
 * the data back as it is.
 */
public final class DataRewinder implements Rewindable {
    public final Object data;

    public DataRewinder(Object data) {
        this.data = data;
    }

    @Override
    public final Object rewind() {
        return this.data;
    }

    @Override
    public final void cleanup() {
    }
}
