/*
 * Deferred action whose role depends on which constructor built it. Modes 0 and 1 carry a
 * TrackSnapshot and report an index and offset to a TransferListener through a. Mode 2 carries a
 * SampleQueue and writes one encoded subtitle sample with its timestamp to the queue's sink
 * through accept.
 */
package app.core;

public final class DeferredAction4 implements Consumer, TagMatcher {
    public final Object payload;
    public final int index;
    public final long offset;
    public final int mode;

    /**
     * Sets mode 1; the extra argument is not stored.
     */
    public DeferredAction4(TrackSnapshot trackState, int index, long offset, long extra) {
        this.mode = 1;
        this.payload = trackState;
        this.index = index;
        this.offset = offset;
    }

    public DeferredAction4(SampleQueue pendingCallback, long offset, int index) {
        this.mode = 2;
        this.payload = pendingCallback;
        this.offset = offset;
        this.index = index;
    }

    public DeferredAction4(int index, long offset, TrackSnapshot trackState) {
        this.mode = 0;
        this.payload = trackState;
        this.index = index;
        this.offset = offset;
    }

    /**
     * Mode 0 calls onCountReported; every other mode calls onCountUpdated with the same index,
     * offset and payload cast to TrackSnapshot.
     */
    @Override
    public void a(Object obj) {
        switch (this.mode) {
            case 0:
                ((TransferListener) obj).onCountReported(this.index, this.offset, (TrackSnapshot) this.payload);
                return;
            default:
                ((TransferListener) obj).onCountUpdated(this.index, this.offset, (TrackSnapshot) this.payload);
                return;
        }
    }

    /**
     * Used by mode 2. The sample is encoded, the buffer is reset to the encoded bytes, and the
     * data is written before its metadata, with the encoded length passed as the size to both.
     */
    @Override
    public void accept(Object obj) {
        SampleQueue pendingCallback = (SampleQueue) this.payload;
        Sample subtitleSample = (Sample) obj;
        // A queue without a format fails here, before anything is written.
        Assertions.checkStateNotNull(pendingCallback.format);
        byte[] encoded = SubtitleCodecFactory.encode(subtitleSample.data, subtitleSample.extra);
        pendingCallback.buffer.reset(encoded.length, encoded);
        pendingCallback.sink.writeSampleData(encoded.length, pendingCallback.buffer);
        long timeUs = subtitleSample.timeUs;
        long sampleTimeUs = this.offset;
        // With the -9223372036854775807 timestamp, the format offset must be Long.MAX_VALUE and
        // the sample time stays at this.offset.
        if (timeUs == -9223372036854775807L) {
            Assertions.checkState(pendingCallback.format.timeOffsetUs == Long.MAX_VALUE);
        } else {
            long formatOffsetUs = pendingCallback.format.timeOffsetUs;
            // A Long.MAX_VALUE format offset adds the sample time to this.offset: 1000 plus 500
            // gives 1500. Otherwise this.offset is ignored: 500 plus a format offset of 200 gives
            // 700.
            if (formatOffsetUs == Long.MAX_VALUE) {
                sampleTimeUs += timeUs;
            } else {
                sampleTimeUs = timeUs + formatOffsetUs;
            }
        }
        StreamSource sink = pendingCallback.sink;
        sink.writeSampleMetadata(sampleTimeUs, this.index, encoded.length, 0, null);
    }
}
