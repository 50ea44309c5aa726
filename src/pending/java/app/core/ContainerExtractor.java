/*
 * Demuxes a paged audio container. sniff reads the first page, requires bit 2 in its type, peeks
 * up to 8 payload bytes and picks one of three StreamSource2 readers from them. readInto then
 * drives that reader through readState: 0 reads header pages and sets up format and seeker, 1
 * skips bytes, 2 reads packets and writes samples, and 3 means the input is exhausted. seek clears
 * the page and packet state, then either restarts the reader or passes a target sample position to
 * the seeker. setListener must come before readInto, which asserts the output.
 */
package app.core;

import androidx.media3.extractor.SeekMap;

import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ContainerExtractor implements Demuxer {

    public ExtractorOutput output;
    public boolean started;
    public StreamSource2 reader;

    // 探测音频容器头
    public final boolean sniff(ExtractorInput input) throws IOException {
        OggPageReader pageReader = new OggPageReader();
        if (!pageReader.populate(input, true) || (pageReader.type & 2) != 2)
            return false;
        // Short payloads peek fewer bytes; e.g. a 5-byte payload peeks 5.
        int pageSize = Math.min(pageReader.payloadSize, 8);
        ParsableBytes header = new ParsableBytes(pageSize);
        input.peekFully(header.data, 0, pageSize);
        header.setPosition(0);

        // Needs at least 5 bytes: one byte followed by a 4-byte value.
        if (header.bytesLeft() >= 5 && header.readUnsignedByte() == 0x7F
                && header.readUnsignedInt() == 1179402563L) {
            reader = new AdtsReader();
            return true;
        }
        // Each probe consumes bytes, so the position is reset before the next one.
        header.setPosition(0);
        boolean isOpus = false;
        try {
            // A parse failure counts as no match.
            isOpus = Closer.sniffHeader(1, header, true);
        } catch (ParsingException ignored) {
        }
        if (isOpus) {
            reader = new AdtsReader2();
            return true;
        }
        header.setPosition(0);
        if (!OpusReader.matchesMagic(header, OpusReader.OPUS_HEAD_MAGIC))
            return false;
        reader = new OpusReader();
        return true;
    }

    @Override
    public final Demuxer duplicate() {
        // Returns this same instance, so any "copy" shares all of its state.
        return this;
    }

    @Override
    public final void seek(long position, long timeUs) {
        if (reader != null) {
            TrackOutputState2 state = reader.state;
            OggPageReader pageReader = (OggPageReader) state.pageReader;
            // Clears the page header and packet buffer so parsing starts fresh at the new
            // position.
            pageReader.type = 0;
            pageReader.granulePosition = 0L;
            pageReader.segmentCount = 0;
            pageReader.headerSize = 0;
            pageReader.payloadSize = 0;
            ((ParsableBytes) state.packetBuffer).reset(0);
            state.pageIndex = -1;
            state.packetPending = false;

            if (position == 0L) {
                // A seek to 0 restarts the reader, passing true only while the seek map has not
                // been given to the output.
                reader.restart(!reader.seekMapReady);
            } else if (reader.readState != 0) {
                // The target is a sample count, not microseconds: a sample rate of 48000 and
                // timeUs 2,500,000 give 120,000.
                long newTarget = reader.sampleRate * timeUs / 1000000L;
                reader.seekTargetUs = newTarget;
                StreamSource4 seeker = reader.seeker;
                int seekOffset = Util.defaultValue;
                seeker.seekTo(newTarget);
                reader.readState = 2;
            }
        }
    }

    @Override
    public final List getTracks() {
        return ImmutableObjectArray.EMPTY;
    }

    @Override
    public final boolean advance(ExtractorInput input) throws IOException {
        try {
            // Only runs sniff; parse errors become false.
            return sniff(input);
        } catch (ParsingException ignored) {
            return false;
        }
    }

    @Override
    public final int readInto(ExtractorInput input, Stamp positionHolder) throws IOException {
        Assertions.checkNotNull(output);
        if (reader == null) {
            if (!sniff(input))
                throw ParsingException.createForMalformedContainer(null, "Failed to determine bitstream type");
            // sniff only peeked, so the peek position is reset before real reads begin.
            input.resetPeekPosition();
        }
        // On the first call only, one track is created, the track list is closed and the reader is
        // restarted with that output and track.
        if (!started) {
            TrackSink track = output.track(0, 1);
            output.endTracks();
            reader.extractorOutput = output;
            reader.trackOutput = track;
            reader.restart(true);
            started = true;
        }

        StreamSource2 source = reader;
        TrackOutputState2 state = source.state;
        Assertions.checkNotNull(source.trackOutput);
        int unusedDefault = Util.defaultValue;
        switch (source.readState) {
            case 0: {
                ParsableBytes packet;
                while (true) {
                    // With no further page the extractor moves to state 3 and returns -1.
                    if (!state.readNextPage(input)) {
                        source.readState = 3;
                        return -1;
                    }
                    long pageTotal = input.getPosition() - source.pageStart;
                    source.pendingBytes = pageTotal;
                    packet = (ParsableBytes) state.packetBuffer;
                    // Loops while readHeaders asks for more, moving pageStart to the end of each
                    // consumed page; on break, packet holds the last page read.
                    if (!source.readHeaders(packet, source.pageStart, source.setup))
                        break;
                    source.pageStart = input.getPosition();
                }

                Format2 format = (Format2) source.setup.format;
                source.sampleRate = format.sampleRate;
                // The format is sent to the track only once.
                if (!source.formatReady) {
                    source.trackOutput.format(format);
                    source.formatReady = true;
                }

                IndexSeekMap indexSeekMap = (IndexSeekMap) source.setup.seekMap;
                // Seeker choice: an index from the setup if present; else CodecFactory(5) for
                // unknown length; else an OggSeeker built from the last page's header-plus-payload
                // size, granule position and end flag.
                if (indexSeekMap != null) {
                    source.seeker = indexSeekMap;
                } else if (input.getLength() == -1L) {
                    // 流长度未知
                    CodecFactory createSeeker = new CodecFactory(5);
                    source.seeker = createSeeker;
                } else {  // 流长度已知
                    OggPageReader pageReader = (OggPageReader) state.pageReader;
                    boolean isEos = (pageReader.type & 4) != 0;
                    long startPos = pageReader.headerSize + pageReader.payloadSize;
                    long granulePosition = pageReader.granulePosition;
                    StreamSource4 oggSeeker = new OggSeeker(source, source.pageStart, input.getLength(), startPos, granulePosition, isEos);
                    source.seeker = oggSeeker;
                }
                source.readState = 2;

                byte[] data = packet.data;
                // The packet buffer is replaced by a copy of at least 65025 bytes unless its array
                // is already exactly that size; e.g. a 4096-byte array with limit 300 becomes
                // 65025 bytes with limit 300.
                if (data.length == 65025) {
                    return 0;
                }
                byte[] copyOf = Arrays.copyOf(data, Math.max(65025, packet.limit));
                packet.setData(packet.limit, copyOf);
                return 0;
            }
            case 1: {
                // State 1 skips pageStart bytes and then continues in state 2.
                input.skipFully((int) source.pageStart);
                source.readState = 2;
                return 0;
            }
            case 2: {
                long position = source.seeker.readAt(input);
                // A non-negative result is a position the caller must seek to (return 1). Results
                // below -1 encode a position as -(p + 2), e.g. -12 means 10. A result of -1 means
                // read on.
                if (position >= 0L) {
                    positionHolder.timestamp = position;
                    return 1;
                }
                if (position < -1L) {
                    source.seekToPosition(-position - 2L);
                }
                // The seek map is handed to the output only once.
                if (!source.seekMapReady) {
                    SeekMap timeline = source.seeker.getTimeline();
                    Assertions.checkNotNull(timeline);
                    source.extractorOutput.seekMap(timeline);
                    source.seekMapReady = true;
                }
                // Positive pendingBytes means the page read in state 0 is still unused, so it is
                // processed before a new page is read.
                if (source.pendingBytes > 0 || state.readNextPage(input)) {
                    source.pendingBytes = 0L;
                    ParsableBytes packet = (ParsableBytes) state.packetBuffer;
                    long sampleCount = source.readSamplesFrom(packet);
                    // Samples are written only once the running count reaches the seek target;
                    // after that the target is -1, so every later packet with a non-negative count
                    // passes.
                    if (sampleCount >= 0L && source.samplesWritten + sampleCount >= source.seekTargetUs) {
                        // The timestamp comes from the samples before this packet: 96,000 samples
                        // at 48000 Hz give 2,000,000 µs.
                        long timeUs = source.samplesWritten * 1000000L / source.sampleRate;
                        source.trackOutput.sampleData(packet.limit, packet);
                        source.trackOutput.sampleMetadata(timeUs, 1, packet.limit, 0, null);
                        source.seekTargetUs = -1L;
                    }
                    source.samplesWritten += sampleCount;
                    return 0;
                }
                source.readState = 3;
                return -1;
            }
            case 3:
                return -1;
            default:
                // Any readState outside 0 to 3 is rejected.
                throw new IllegalStateException();
        }
    }

    @Override
    public final void setListener(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public final void release() {
    }
}
