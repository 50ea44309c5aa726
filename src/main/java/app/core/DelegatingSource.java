package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

/**
 * Forwards every call to delegate. Subclasses can override getPeriod and getDurationUs but not
 * isSeekable.
 */
public abstract class DelegatingSource implements SeekMap {
    public final SeekMap delegate;

    public DelegatingSource(SeekMap seekMap) {
        this.delegate = seekMap;
    }

    @Override
    public final boolean isSeekable() {
        return this.delegate.isSeekable();
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long j) {
        return this.delegate.getSeekPoints(j);
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }
}
