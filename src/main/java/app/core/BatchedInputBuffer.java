/*
 * Packs several decoder input samples into one buffer, stopping at 32 samples or when the packed
 * bytes would exceed 3072000.
 */
package app.core;

import java.nio.ByteBuffer;

public final class BatchedInputBuffer extends SampleBuffer {
    public long lastTimestampUs;
    public int sampleCount;
    public int maxSampleCount = 32;

    public BatchedInputBuffer() {
        super(2);
    }

    @Override
    public final void clear() {
        super.clear();
        // Only the count is reset; lastTimestampUs keeps the previous batch's value until the next
        // append.
        this.sampleCount = 0;
    }

    public final boolean append(SampleBuffer sample) {
        Assertions.checkArgument(!sample.isEncrypted());
        Assertions.checkArgument(!sample.hasSupplementalData());
        Assertions.checkArgument(!sample.isEndOfStream());
        // The limits apply only once the batch is non-empty, so a first sample is always accepted,
        // however large.
        if (hasSamples()) {
            if (this.sampleCount >= this.maxSampleCount) {
                return false;
            }
            ByteBuffer byteBuffer = sample.buffer;
            if (byteBuffer != null) {
                ByteBuffer byteBuffer2 = this.buffer;
                // For example, with 3000000 bytes packed and 80000 remaining in the sample, the
                // total of 3080000 exceeds the limit and the sample is refused.
                if (byteBuffer2 != null && byteBuffer2.position() + byteBuffer.remaining() > 3072000) {
                    return false;
                }
            }
        }
        int i = this.sampleCount;
        this.sampleCount = i + 1;
        // The first sample sets the batch timestamp and, if it is a key frame, the batch's
        // key-frame flag.
        if (i == 0) {
            long j = sample.timeUs;
            this.timeUs = j;
            if (sample.isKeyFrame()) {
                setFlags(1);
            }
        }
        ByteBuffer byteBuffer3 = sample.buffer;
        if (byteBuffer3 != null) {
            ensureCapacity(byteBuffer3.remaining());
            this.buffer.put(byteBuffer3);
        }
        this.lastTimestampUs = sample.timeUs;
        return true;
    }

    public final boolean hasSamples() {
        return this.sampleCount > 0;
    }
}
