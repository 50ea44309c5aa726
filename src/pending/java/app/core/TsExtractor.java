/*
 * Demultiplexes an MPEG transport stream made of 188-byte packets that each start with the sync
 * byte 0x47. readInto keeps a 9400-byte buffer filled, finds the next sync byte, decodes the
 * 4-byte header and passes the payload to the reader registered for that packet's PID; the
 * constructor installs a reader only for PID 0. Once pcrFound is set on an input of known length
 * outside mode 2, readInto first measures the duration from PCRs near the end and the start, then
 * publishes a seek map, rewinds through seek and resumes packet parsing. advance tests whether
 * input looks like a transport stream, and until setListener runs, output is NO_OP_OUTPUT.
 */
package app.core;

import java.io.IOException;

import androidx.media3.common.util.TimestampAdjuster;

import androidx.media3.extractor.ExtractorInput;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TsExtractor implements Demuxer {

    public ExtractorOutput output;
    public ChunkSeeker seeker;
    public boolean seekMapCreated;
    public boolean seekPending;
    public final int flags;
    public final TouchTargetResolver payloadFactory;
    public final ParsableBytes packetBuffer;
    /**
     * Readers keyed by PID; a packet whose PID has no entry is skipped.
     */
    public final SparseArray payloadReaders;
    public final SparseBooleanArray pidsSeen;
    /**
     * Packets on these PIDs reach their reader only once pcrFound is set, or always in mode 2.
     */
    public final SparseBooleanArray ignoredPids;
    /**
     * Last continuity counter seen for each PID; seek clears it, so the next packet on each PID
     * counts as in sequence.
     */
    public final SparseIntArray continuityCounters;
    /**
     * Mode 2 turns off continuity checks, ignored-PID filtering, duration measurement and seek,
     * and makes a lost sync fatal. Modes 1 and 2 also get a fixed one-element adjuster list
     * instead of a growable one.
     */
    public final int mode;
    public final List<TimestampAdjuster> timestampAdjusters;
    public final TrackOutput tsOutput;
    /**
     * Bytes passed over while searching for a sync byte without completing a packet; reset
     * whenever a whole packet is found.
     */
    public int bytesSkipped;
    /**
     * Starts at -1; a value of 0 or less makes the duration step give up at once and write the
     * header.
     */
    public int pcrPid;
    public boolean pcrFound;
    public TsPayloadReader sdtReader;
    public final TsClockState seekHelper;
    public int sequenceNumber;

    public TsExtractor(final int mode, final int flags, final TouchTargetResolver payloadFactory, final TimestampAdjuster group, final TrackOutput trackOutput) {
        this.tsOutput = trackOutput;
        this.mode = mode;
        this.flags = flags;
        this.payloadFactory = payloadFactory;
        if (mode != 1 && mode != 2) {
            final ArrayList<TimestampAdjuster> list = new ArrayList<TimestampAdjuster>();
            (this.timestampAdjusters = list).add(group);
        }
        else {
            this.timestampAdjusters = Collections.singletonList(group);
        }
        // 9400 bytes hold 50 packets of 188 bytes.
        this.packetBuffer = new ParsableBytes(0, new byte[9400]);
        this.pidsSeen = new SparseBooleanArray();
        this.ignoredPids = new SparseBooleanArray();
        this.payloadReaders = new SparseArray();
        this.continuityCounters = new SparseIntArray();
        this.seekHelper = new TsClockState(1);
        this.output = ExtractorOutput.NO_OP_OUTPUT;
        this.pcrPid = -1;
        this.pidsSeen.clear();
        this.payloadReaders.clear();
        final SparseArray initialPayloadReaders = new SparseArray();
        for (int i = 0; i < initialPayloadReaders.size(); ++i) {
            this.payloadReaders.put(initialPayloadReaders.keyAt(i), (TsPayloadReader)initialPayloadReaders.valueAt(i));
        }
        // The MPEG-TS standard reserves PID 0 for the program association table.
        this.payloadReaders.put(0, (TsPayloadReader)new PacketAssembler(new FileRequestBody(this)));
        this.sdtReader = null;
    }

    @Override
    public final Demuxer duplicate() {
        return this;
    }

    /**
     * Not allowed in mode 2. Each adjuster is reset to timeUs when its start time is unset, or
     * when its last time is set, nonzero and different from timeUs. Buffered bytes and continuity
     * state are then dropped and each reader's onSourceReleased is called, so parsing restarts
     * from the new position. The seeker is moved only for a nonzero time.
     */
    @Override
    public final void seek(final long position, final long timeUs) {
        Assertions.checkArgument(this.mode != 2);
        for (final TimestampAdjuster timestampAdjuster : this.timestampAdjusters) {
            // -9223372036854775807L (Long.MIN_VALUE + 1) marks an unset time throughout this
            // class.
            boolean needsReset = timestampAdjuster.getStartTimeUs() == -9223372036854775807L;
            if (!needsReset) {
                final long lastTimeUs = timestampAdjuster.getLastTimeUs();
                needsReset = (lastTimeUs != -9223372036854775807L && lastTimeUs != 0L && lastTimeUs != timeUs);
            }
            if (needsReset) {
                timestampAdjuster.resetTo(timeUs);
            }
        }
        if (timeUs != 0L) {
            final ChunkSeeker seeker = this.seeker;
            if (seeker != null) {
                seeker.seekTo(timeUs);
            }
        }
        this.packetBuffer.reset(0);
        this.continuityCounters.clear();
        for (int i = 0; i < this.payloadReaders.size(); ++i) {
            ((TsPayloadReader)this.payloadReaders.valueAt(i)).onSourceReleased();
        }
        this.bytesSkipped = 0;
    }

    @Override
    public final List getTracks() {
        return ImmutableObjectArray.EMPTY;
    }

    @Override
    public final boolean advance(final ExtractorInput extractorInput) {
        final byte[] data = this.packetBuffer.data;
        final DefaultExtractorInput defaultExtractorInput = (DefaultExtractorInput)extractorInput;
        defaultExtractorInput.peekFully(data, 0, 940, false);
        // A stream matches when five consecutive packets start with the sync byte 0x47.
        for (int i = 0; i < 188; ++i) {
            int isSyncPosition = 1;
            for (int j = 0; j < 5; ++j) {
                final int value = data[j * 188 + i];
                if (value != 71) {
                    isSyncPosition = 0;
                    break;
                }
            }
            if (isSyncPosition != 0) {
                defaultExtractorInput.advancePeekPosition(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public final int readInto(final ExtractorInput extractorInput, final Stamp stamp) throws IOException {
        final long length = extractorInput.getLength();
        final boolean isHls = this.mode == 2;
        if (this.pcrFound) {
            final TsClockState seekHelper = this.seekHelper;
            // The duration is taken from the last and first PCR of the input before normal parsing goes on.
            if (length != -1L && !isHls && !seekHelper.wroteHeader) {
                final int pcrPid = this.pcrPid;
                final TimestampAdjuster timestampAdjuster = seekHelper.timeline;
                final ParsableBytes buffer = seekHelper.buffer;
                if (pcrPid <= 0) {
                    seekHelper.writeStreamHeader(extractorInput);
                    return 0;
                }
                final int packetSize = 188;
                // First step: move to the last min(112800, length) bytes, at most 600 packets, and
                // scan backwards for a PCR.
                if (!seekHelper.keyFrame) {
                    final long inputLength = extractorInput.getLength();
                    final int bytesToSearch = (int)Math.min(112800, inputLength);
                    final long searchStart = inputLength - bytesToSearch;
                    if (extractorInput.getPosition() != searchStart) {
                        stamp.timestamp = searchStart;
                        return 1;
                    }
                    buffer.reset(bytesToSearch);
                    extractorInput.resetPeekPosition();
                    extractorInput.readFully(buffer.data, 0, bytesToSearch);
                    final int position = buffer.position;
                    final int limit = buffer.limit;
                    // Position i is accepted once five consecutive slots in the window from i - 4
                    // * 188 to i + 4 * 188 hold 0x47, and a miss resets the run. If the PCR read
                    // at i is unset, the inner loop breaks and the scan moves one byte back.
                    for (int i = limit - packetSize; i >= position; --i) {
                        final byte[] data = buffer.data;
                        int syncCount = 0;
                        for (int j = -4; j <= 4; ++j) {
                            final int syncIndex = j * packetSize + i;
                            if (syncIndex < position || syncIndex >= limit || data[syncIndex] != 71) {
                                syncCount = 0;
                            }
                            else if (++syncCount == 5) {
                                final long pcr = TsUtil.readPcr(buffer, i, pcrPid);
                                if (pcr != -9223372036854775807L) {
                                    seekHelper.basePtsUs = pcr;
                                    seekHelper.keyFrame = true;
                                    return 0;
                                }
                                break;
                            }
                        }
                    }
                    // No PCR near the end: storing unset makes the next call write the header and
                    // skip the duration.
                    seekHelper.basePtsUs = -9223372036854775807L;
                    seekHelper.keyFrame = true;
                    return 0;
                }
                if (seekHelper.basePtsUs == -9223372036854775807L) {
                    seekHelper.writeStreamHeader(extractorInput);
                    return 0;
                }
                // Second step: read up to 112800 bytes from offset 0 and take the PCR at the first
                // 0x47 byte that yields one. Unlike the backward scan, there is no five-packet
                // check here.
                if (!seekHelper.endOfStream) {
                    final int bytesToSearch = (int)Math.min(112800, extractorInput.getLength());
                    final long searchStart = 0L;
                    if (extractorInput.getPosition() != searchStart) {
                        stamp.timestamp = searchStart;
                        return 1;
                    }
                    buffer.reset(bytesToSearch);
                    extractorInput.resetPeekPosition();
                    extractorInput.readFully(buffer.data, 0, bytesToSearch);
                    for (int k = buffer.position, limit = buffer.limit; k < limit; ++k) {
                        if (buffer.data[k] == 71) {
                            final long pcr = TsUtil.readPcr(buffer, k, pcrPid);
                            if (pcr != -9223372036854775807L) {
                                seekHelper.lastScrUs = pcr;
                                seekHelper.endOfStream = true;
                                return 0;
                            }
                        }
                    }
                    seekHelper.lastScrUs = -9223372036854775807L;
                    seekHelper.endOfStream = true;
                    return 0;
                }
                final long lastScrUs = seekHelper.lastScrUs;
                if (lastScrUs == -9223372036854775807L) {
                    seekHelper.writeStreamHeader(extractorInput);
                    return 0;
                }
                final long pcrToUs = timestampAdjuster.pcrToUs(lastScrUs);
                // If the end and start PCRs convert to 10,000,000 and 2,000,000 microseconds,
                // baseDtsUs becomes 8,000,000.
                seekHelper.baseDtsUs = timestampAdjuster.ptsToUs(seekHelper.basePtsUs) - pcrToUs;
                seekHelper.writeStreamHeader(extractorInput);
                return 0;
            }
            else {
                // Published once: a ChunkSeeker over the whole length with 188-byte packets when
                // the duration is known, otherwise a SegmentSeekMap given the unset value.
                if (!this.seekMapCreated) {
                    this.seekMapCreated = true;
                    final long baseDtsUs = this.seekHelper.baseDtsUs;
                    if (baseDtsUs != -9223372036854775807L) {
                        final ChunkSeeker seeker = new ChunkSeeker(new MediaHelper(28), new ResponseHolder(this.pcrPid, this.seekHelper.timeline), baseDtsUs, baseDtsUs + 1L, 0L, length, 188L, 940);
                        this.seeker = seeker;
                        this.output.seekMap(seeker.timeline);
                    }
                    else {
                        this.output.seekMap(new SegmentSeekMap(baseDtsUs));
                    }
                }
                // seekPending was set when the first PCR appeared during parsing. Parsing restarts
                // at offset 0 and asks to be repositioned if the input is elsewhere.
                if (this.seekPending) {
                    this.seekPending = false;
                    this.seek(0L, 0L);
                    if (extractorInput.getPosition() != 0L) {
                        stamp.timestamp = 0L;
                        return 1;
                    }
                }
                final ChunkSeeker seeker = this.seeker;
                // While the seeker has a current segment, each call goes to its position search
                // instead of packet parsing.
                if (seeker != null && seeker.currentSegment != null) {
                    return seeker.searchPosition(extractorInput, stamp);
                }
            }
        }
        final ParsableBytes packetBuffer = this.packetBuffer;
        final byte[] bufferData = packetBuffer.data;
        // Fewer than 188 free bytes remain at the end, so the unread bytes move to the front and a
        // whole packet fits again.
        if (9400 - packetBuffer.position < 188) {
            final int bytesLeft = packetBuffer.bytesLeft();
            if (bytesLeft > 0) {
                System.arraycopy(bufferData, packetBuffer.position, bufferData, 0, bytesLeft);
            }
            packetBuffer.compact(bytesLeft, bufferData);
        }
        SparseArray payloadReaders;
        while (true) {
            final int bytesLeft = packetBuffer.bytesLeft();
            payloadReaders = this.payloadReaders;
            if (bytesLeft >= 188) {
                break;
            }
            final int writePosition = packetBuffer.limit;
            final int read = extractorInput.read(bufferData, writePosition, 9400 - writePosition);
            // At end of input, each SectionPayloadReader in state 3 with lastSequence -1 gets an
            // empty buffer with flag 1; in mode 2, readers wrapping a VideoStreamReader are left
            // out. The method then returns -1.
            if (read == -1) {
                for (int l = 0; l < payloadReaders.size(); ++l) {
                    final TsPayloadReader playerCallback = (TsPayloadReader)payloadReaders.valueAt(l);
                    if (playerCallback instanceof SectionPayloadReader) {
                        final SectionPayloadReader sectionPayloadReader = (SectionPayloadReader)playerCallback;
                        if (sectionPayloadReader.state == 3 && sectionPayloadReader.lastSequence == -1 && (!isHls || !(sectionPayloadReader.payloadReader instanceof VideoStreamReader))) {
                            sectionPayloadReader.onTrackError(1, new ParsableBytes());
                        }
                    }
                }
                return -1;
            }
            packetBuffer.setLimit(writePosition + read);
        }
        final int startPosition = packetBuffer.position;
        final int limit = packetBuffer.limit;
        final byte[] data = packetBuffer.data;
        int syncPosition = startPosition;
        while (syncPosition < limit && data[syncPosition] != 71) {
            ++syncPosition;
        }
        packetBuffer.setPosition(syncPosition);
        final int packetEnd = syncPosition + 188;
        // The packet after the sync byte is incomplete, so the skipped bytes add up; in mode 2,
        // more than 376 (two packets' worth) is fatal. Otherwise 0 is returned below so that more
        // data gets read.
        if (packetEnd > limit) {
            this.bytesSkipped += syncPosition - startPosition;
            if (this.mode == 2 && this.bytesSkipped > 376) {
                throw ParsingException.createForMalformedContainer(null, "Cannot find sync byte. Most likely not a Transport Stream.");
            }
        }
        else {
            this.bytesSkipped = 0;
        }
        final int currentLimit = packetBuffer.limit;
        if (packetEnd > currentLimit) {
            return 0;
        }
        // After the 0x47 byte, the header bits are: 0x400000 payload unit start, 0x1FFF00 the
        // 13-bit PID, 0x20 adaptation field present, 0x10 payload present, and 0xF the continuity
        // counter.
        final int header = packetBuffer.readInt();
        // Transport error indicator set: skip the packet.
        if ((0x800000 & header) != 0x0) {
            packetBuffer.setPosition(packetEnd);
            return 0;
        }
        final int payloadUnitStart = (header & 0x400000) != 0x0 ? 1 : 0;
        final int pid = (0x1FFF00 & header) >> 8;
        final int hasAdaptationField = ((header & 0x20) != 0x0) ? 1 : 0;
        int hasPayload;
        if ((header & 0x10) != 0x0) {
            hasPayload = 1;
        }
        else {
            hasPayload = 0;
        }
        TsPayloadReader payloadReader;
        if (hasPayload != 0) {
            payloadReader = (TsPayloadReader)payloadReaders.get(pid);
        }
        else {
            payloadReader = null;
        }
        // A packet with no payload, or with no reader for its PID, is dropped whole.
        if (payloadReader == null) {
            packetBuffer.setPosition(packetEnd);
            return 0;
        }
        if (this.mode != 2) {
            final int continuityCounter = header & 0xF;
            final SparseIntArray continuityCounters = this.continuityCounters;
            // The default of counter - 1 makes the first packet on a PID count as in sequence. The
            // counter wraps at 16, so 15 followed by 0 is in sequence. A gap such as 3 followed by
            // 5 calls onSourceReleased on the reader, and the packet is still passed on.
            final int previousCounter = continuityCounters.get(pid, continuityCounter - 1);
            continuityCounters.put(pid, continuityCounter);
            // A repeated counter marks a duplicate packet.
            if (previousCounter == continuityCounter) {
                packetBuffer.setPosition(packetEnd);
                return 0;
            }
            if (continuityCounter != (previousCounter + 1 & 0xF)) {
                payloadReader.onSourceReleased();
            }
        }
        int packetFlags = payloadUnitStart;
        // Flag bit 1 is payload unit start and bit 2 is the adaptation field's random access
        // indicator (0x40); the rest of the field is skipped, less the flags byte already read.
        if (hasAdaptationField != 0) {
            final int adaptationFieldLength = packetBuffer.readUnsignedByte();
            packetFlags |= (((packetBuffer.readUnsignedByte() & 0x40) != 0x0) ? 2 : 0);
            packetBuffer.skipBytes(adaptationFieldLength - 1);
        }
        final boolean wasPcrFound = this.pcrFound;
        if (this.mode == 2 || wasPcrFound || !this.ignoredPids.get(pid, false)) {
            // The limit is narrowed to this packet so the reader cannot read into the next one,
            // then restored.
            packetBuffer.setLimit(packetEnd);
            payloadReader.onTrackError(packetFlags, packetBuffer);
            packetBuffer.setLimit(currentLimit);
        }
        // If this packet made pcrFound true on an input of known length, later calls measure the
        // duration and rewind before parsing goes on.
        if (this.mode != 2 && !wasPcrFound && this.pcrFound && length != -1L) {
            this.seekPending = true;
        }
        packetBuffer.setPosition(packetEnd);
        return 0;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void setListener(final ExtractorOutput extractorOutput) {
        ExtractorOutput output;
        // With bit 0 of flags clear, the caller's output is wrapped in EncodingResult with
        // payloadFactory; with it set, the output is used as given.
        if ((this.flags & 0x1) == 0x0) {
            output = new EncodingResult(extractorOutput, this.payloadFactory);
        }
        else {
            output = extractorOutput;
        }
        this.output = output;
    }
}
