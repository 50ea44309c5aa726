package app.core;

/**
 * A media item's clipping settings (DefaultLoader is the built form); timestamp is the clip start
 * the Stamp builder holds.
 */
public abstract class BaseLoader {
    public final long timestamp;

    public BaseLoader(Stamp stamp) {
        this.timestamp = stamp.timestamp;
    }
}
