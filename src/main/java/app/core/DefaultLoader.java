package app.core;

public final class DefaultLoader extends BaseLoader {
    /** The clip start the Stamp builder held. */
    public final long timestamp;

    static {
        // Runs once when the class loads. The snapshot result is discarded.
        Stamp builder = new Stamp();

        builder.toSnapshot();

    }

    public DefaultLoader(Stamp stamp) {
        this.timestamp = stamp.timestamp;
    }
}
