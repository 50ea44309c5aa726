/*
 * Tracks one sample across chunked input: scanNalUnit sets keyFrame from the top two bits of a
 * byte some distance past a pending unit's start, and emitSample then queues the sample to output
 * with that flag.
 */
package app.core;

public final class NalSampleState {
    public final TrackSink output;
    public boolean pending;
    public boolean started;
    public int nalType;
    public int offset;
    public boolean keyFrame;
    public long lastTimeUs;
    public long startTimeUs;

    public NalSampleState(TrackSink trackSink) {
        this.output = trackSink;
    }

    public final void scanNalUnit(byte[] bArr, int i, int i2) {
        if (this.pending) {
            // The index in this chunk of the byte being looked for. If the chunk ends first,
            // offset grows by the chunk's length, so the next call lands on the same byte.
            int i3 = (i + 1) - this.offset;
            if (i3 >= i2) {
                this.offset += i2 - i;
            } else {
                this.keyFrame = ((bArr[i3] & 192) >> 6) == 0;
                this.pending = false;
            }
        }
    }

    public final void emitSample(int i, long j, boolean z) {
        Assertions.checkState(this.startTimeUs != -9223372036854775807L);
        if (this.nalType == 182 && z && this.started) {
            this.output.queueBuffer(this.startTimeUs, this.keyFrame ? 1 : 0, (int) (j - this.lastTimeUs), i, null);
        }
        if (this.nalType != 179) {
            this.lastTimeUs = j;
        }
    }
}
