/*
 * Pairs a value with the timeline read from a SeekingMediaSource when the holder is built. Later
 * reassignment of the source's timeline field is not seen unless meta is set again.
 */
package app.core;

import androidx.media3.common.Timeline;

public final class ResultHolder implements ResultProvider {
    public final Object value;
    public Timeline meta;

    public ResultHolder(Object obj, SeekingMediaSource seekingMediaSource) {
        this.value = obj;
        this.meta = seekingMediaSource.timeline;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Timeline getMeta() {
        return this.meta;
    }
}
