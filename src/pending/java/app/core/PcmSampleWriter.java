/*
 * Turns a raw PCM byte stream into timed samples for one track. The constructor checks the
 * header's block size and builds an output format whose maximum input is about a tenth of a
 * second. seekTo publishes a seek map and the format, and onSegmentEnd resets timing to a new
 * start. tryReadChunk buffers input into the track and emits whole blocks as samples, stamped from
 * the count of frames written.
 */
package app.core;

import androidx.media3.extractor.ExtractorInput;

import androidx.media3.common.Format;

import java.math.RoundingMode;

public final class PcmSampleWriter implements SeekTarget {
    public final ExtractorOutput trackSink;
    public final TrackSink trackOutput;
    public final PcmHeader format;
    public final Format outputFormat;
    public final int bufferSize;
    public long startTimeUs;
    public int bufferedBytes;
    public long writtenFrames;

    public PcmSampleWriter(ExtractorOutput extractorOutput, TrackSink trackSink, PcmHeader header, String mimeType, int pcmEncoding) throws ParsingException {
        this.trackSink = extractorOutput;
        this.trackOutput = trackSink;
        this.format = header;
        int channelCount = header.channelCount;
        int sampleRate = header.sampleRate;
        // The block size is bytes per frame; 16-bit stereo gives 16 * 2 / 8 = 4.
        int blockSize = header.bitsPerSample * channelCount / 8;
        if (header.blockSize != blockSize) {
            throw ParsingException.createForMalformedContainer(null, "Expected block size: " + blockSize + "; got: " + header.blockSize);
        }
        int bytesPerSecond = sampleRate * blockSize;
        int bitrate = bytesPerSecond * 8;
        // At 44100 Hz and 4 bytes per frame there are 176400 bytes per second, which gives a
        // 17640-byte buffer; taking the max with blockSize keeps it at least one frame.
        this.bufferSize = Math.max(blockSize, bytesPerSecond / 10);
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.sampleMimeType = MediaUtil.normalizeMimeType(mimeType);
        formatBuilder.averageBitrate = bitrate;
        formatBuilder.peakBitrate = bitrate;
        formatBuilder.maxInputSize = this.bufferSize;
        formatBuilder.channelCount = channelCount;
        formatBuilder.sampleRate = sampleRate;
        formatBuilder.pcmEncoding = pcmEncoding;
        this.outputFormat = new Format(formatBuilder);
    }

    @Override
    public final void seekTo(int dataStart, long dataEnd) {
        PcmSeekMap seekMap = new PcmSeekMap(this.format, 1, dataStart, dataEnd);
        this.trackSink.seekMap(seekMap);
        this.trackOutput.onSourceInfo(this.outputFormat);
    }

    @Override
    public final void onSegmentEnd(long timeUs) {
        this.startTimeUs = timeUs;
        this.bufferedBytes = 0;
        this.writtenFrames = 0L;
    }

    @Override
    public final boolean tryReadChunk(ExtractorInput extractorInput, long bytesLeft) {
        // Reading stops when the buffer is full or the chunk is used up; end of input (-1) sets
        // bytesLeft to zero to leave the loop.
        while (bytesLeft > 0L && this.bufferedBytes < this.bufferSize) {
            long toRead = Math.min(this.bufferSize - this.bufferedBytes, bytesLeft);
            int read = this.trackOutput.readSample(extractorInput, (int)toRead, true);
            if (read == -1) {
                bytesLeft = 0L;
                continue;
            }
            this.bufferedBytes += read;
            bytesLeft -= (long)read;
        }
        int blockSize = this.format.blockSize;
        int frames = this.bufferedBytes / blockSize;
        // Emit all complete blocks as a single sample and keep the remainder buffered
        if (frames > 0) {
            long timeUs = this.startTimeUs;
            long framesWritten = this.writtenFrames;
            long sampleRate = this.format.sampleRate;
            int sdkInt = Util.SDK_INT;
            // The timestamp is the start time plus frames written, converted to microseconds; for
            // example, 44100 frames at 44100 Hz add 1000000 us.
            timeUs += Util.scaleLargeValue(framesWritten, 1000000L, sampleRate, RoundingMode.FLOOR);
            int size = frames * blockSize;
            int remainder = this.bufferedBytes - size;
            this.trackOutput.queueBuffer(timeUs, 1, size, remainder, null);
            this.writtenFrames += (long)frames;
            this.bufferedBytes = remainder;
        }
        // Returns true once the given byte count has been consumed or the input has ended.
        return bytesLeft <= 0L;
    }
}
