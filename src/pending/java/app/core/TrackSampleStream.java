/*
 * Exposes one track of a shared SampleQueueHolder as a MediaStage, reading and skipping through
 * track. It holds back while the parent awaits a reset or its lookahead offset for this track has
 * been reached. Reads and positive skips first call notifyRead, which reports this track's window
 * index, format and the parent's media time to the dispatcher, guarded by the notified flag.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

import app.core.aI;
import app.core.ff;

public final class TrackSampleStream implements MediaStage {
    public boolean notified;
    public final SampleQueueHolder parent;
    public final SampleQueueHolder sampleQueue;
    public final aI track;
    public final int trackIndex;

    public TrackSampleStream(SampleQueueHolder p, SampleQueueHolder sq, aI o, int i) {
        this.parent = p;
        this.sampleQueue = sq;
        this.track = o;
        this.trackIndex = i;
    }

    public final void notifyRead() {
        if (!this.notified) {
            SampleQueueHolder sq = this.parent;
            ff cb = sq.dispatcher;
            int index = sq.windowIndices[this.trackIndex];
            cb.a(index, sq.formats[this.trackIndex], 0, null, sq.mediaTimeUs);
            this.notified = true;
        }
    }

    @Override
    public final int process(FormatHolder holder, SampleBuffer buffer, int flags) {
        SampleQueueHolder sq = this.parent;
        if (sq.isPendingReset()) {
            return -3;
        } else {
            TrackSampleHolder lookahead = sq.lookahead;
            // Returns -3 without reading while a reset is pending, or while the lookahead offset
            // at trackIndex + 1 is at or below track.r().
            if (lookahead != null && lookahead.getOffset(this.trackIndex + 1) <= this.track.r()) {
                return -3;
            }
            notifyRead();
            return this.track.A(holder, buffer, flags, this.parent.allowEndOfStream);
        }
    }

    @Override
    public final boolean isReady() {
        SampleQueueHolder sq = this.parent;
        return !sq.isPendingReset() && this.track.v(sq.allowEndOfStream);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final int seek(long timeUs) {
        SampleQueueHolder sq = this.parent;
        if (sq.isPendingReset()) {
            return 0;
        }
        int skipCount = this.track.t(timeUs, sq.allowEndOfStream);
        TrackSampleHolder lookahead = sq.lookahead;
        if (lookahead != null) {
            // The skip is capped at the distance to the lookahead offset: t giving 10, offset 50
            // and r() 45 result in a skip of 5.
            skipCount = Math.min(skipCount, lookahead.getOffset(this.trackIndex + 1) - this.track.r());
        }
        this.track.F(skipCount);
        if (skipCount > 0) {
            notifyRead();
        }
        return skipCount;
    }
}
