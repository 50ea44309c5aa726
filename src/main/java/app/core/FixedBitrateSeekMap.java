/*
 * Maps between playback time and byte offset for a stream read at a fixed rate in bits per second,
 * so one byte lasts 8,000,000 / rate microseconds. The constructor derives data size and duration
 * from the input length and first data position, and getSeekPoints turns a target time into a
 * block-aligned offset, adding a point one block later when the first falls short.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class FixedBitrateSeekMap implements TimeMapper, SeekMap {
    public final int bitrate;
    public final int blockSize;
    public final int bytesPerSecond;
    public final boolean constantBitrate;
    public final long dataSize;
    public final long durationUs;
    public final long endPosition;
    public final long fileEnd;
    public final long startPosition;

    public FixedBitrateSeekMap(int rate, int frameSize, long inputLength, long firstPosition, boolean allowSeeks) {
        this.fileEnd = inputLength;
        this.startPosition = firstPosition;
        // A frame size of -1 means none was given; 1-byte blocks then align to any offset.
        if (frameSize == -1) {
            frameSize = 1;
        }
        this.blockSize = frameSize;
        this.bytesPerSecond = rate;
        this.constantBitrate = allowSeeks;
        if (inputLength == -1) {
            this.dataSize = -1L;
            // An unknown input length (-1) leaves the size unknown and the duration at the Media3
            // unset-time value.
            this.durationUs = -9223372036854775807L;
        } else {
            long size = inputLength - firstPosition;
            this.dataSize = size;
            // Example: 16000 bytes at 128000 bits/s gives 16000 * 8000000 / 128000 = 1000000 µs; a
            // negative size counts as 0.
            this.durationUs = (Math.max(0L, size) * 8000000) / rate;
        }
        this.bitrate = rate;
        this.endPosition = inputLength != -1 ? inputLength : -1L;
    }

    @Override
    public final long convert(long timeUs) {
        // The argument is read as a byte position, not a time; offsets before startPosition map to
        // 0.
        return (Math.max(0L, timeUs - this.startPosition) * 8000000) / this.bytesPerSecond;
    }

    @Override
    public final long getPosition() {
        return this.endPosition;
    }

    @Override
    public final boolean isSeekable() {
        return this.dataSize != -1 || this.constantBitrate;
    }

    @Override
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        long start = this.startPosition;
        long size = this.dataSize;
        // Without a known size or the constant-bitrate flag, every request gets the single point
        // at time 0 and the data start.
        if (size == -1 && !this.constantBitrate) {
            SeekPoint samplePoint = new SeekPoint(0L, start);
            return new SeekMap.SeekPoints(samplePoint, samplePoint);
        }
        int rate = this.bytesPerSecond;
        long block = this.blockSize;
        // Align the target byte offset to a whole block, clamped into the data range
        long aligned = (rate * timeUs) / 8000000 / block * block;
        // With 128000 bits/s, 418-byte blocks and a 1 s target: 16000 bytes floors to 15884, which
        // maps back to 992750 µs; a known size caps the offset at the last whole block.
        long position = Math.max(size != -1 ? Math.min(aligned, size - block) : aligned, 0L) + start;
        long positionTimeUs = (Math.max(0L, position - start) * 8000000) / rate;
        SeekPoint samplePoint = new SeekPoint(positionTimeUs, position);
        // The second point is added only when the size is known and the next block begins before
        // fileEnd.
        if (size != -1 && positionTimeUs < timeUs) {
            long nextPosition = position + block;
            if (nextPosition < this.fileEnd) {
                long nextTimeUs = (Math.max(0L, nextPosition - start) * 8000000) / rate;
                return new SeekMap.SeekPoints(samplePoint, new SeekPoint(nextTimeUs, nextPosition));
            }
        }
        return new SeekMap.SeekPoints(samplePoint, samplePoint);
    }

    @Override
    public final int getMode() {
        return this.bitrate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
