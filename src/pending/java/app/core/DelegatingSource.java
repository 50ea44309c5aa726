package app.core;

/**
 * Forwards every call to delegate. Subclasses can override getPeriod and getDurationUs but not
 * isEmpty.
 */
public abstract class DelegatingSource implements SeekMap {
    public final SeekMap delegate;

    public DelegatingSource(SeekMap seekMap) {
        this.delegate = seekMap;
    }

    @Override
    public final boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override
    public Period getPeriod(long j) {
        return this.delegate.getPeriod(j);
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }
}
