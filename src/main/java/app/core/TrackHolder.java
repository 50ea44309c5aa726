/*
 * Pairs a SeekingMediaSource built from the given source with an item list and its own lock
 * object. getValue returns that lock, and getMeta returns the wrapped source's current timeline.
 */
package app.core;

import androidx.media3.common.Timeline;

import java.util.ArrayList;

public final class TrackHolder implements ResultProvider {

    public final SeekingMediaSource state;

    public final ArrayList items;
    public final Object lock;
    public boolean expanded;
    public int index;
    public TrackHolder(BaseMediaSource2 mediaSource2, boolean z) {
        this.state = new SeekingMediaSource(mediaSource2, z);
        this.items = new ArrayList();
        this.lock = new Object();
    }

    @Override
    public final Object getValue() {
        return this.lock;
    }

    @Override
    public final Timeline getMeta() {
        return this.state.timeline;
    }
}
