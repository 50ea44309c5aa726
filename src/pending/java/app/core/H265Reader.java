/*
 * Parses an H.265 byte stream into NAL units, sending the raw bytes to trackOutput and marking
 * where samples start and end through SampleReader. Until the VPS, SPS and PPS buffers are all
 * complete, it collects them and then builds the track format once. Prefix and suffix SEI units
 * are unescaped and passed to the PayloadReader's outputs. createTracks must run before consume or
 * packetFinished, packetStarted supplies the time for the NAL units that follow, and seek clears
 * all carried-over state.
 */
package app.core;

import java.util.Collections;

public final class H265Reader implements ElementaryStreamReader {
    public final PayloadReader payloadReader;
    /**
     * Start-code matching state kept by findNalUnit between calls, so a start code split across
     * two buffers is still found.
     */
    public final boolean[] prefixFlags;
    /**
     * Each NalBuffer collects NAL units of the type passed to it: 32 VPS, 33 SPS, 34 PPS, 39
     * prefix SEI, 40 suffix SEI.
     */
    public final NalBuffer vpsBuffer;
    public final NalBuffer spsBuffer;
    public final NalBuffer ppsBuffer;
    public final NalBuffer prefixSeiBuffer;
    public final NalBuffer suffixSeiBuffer;
    public SampleReader sampleReader;
    public String trackId;
    public TrackSink trackOutput;
    public boolean formatSet;
    public long sampleTimeUs;
    public final ParsableBytes seiBuffer;
    /**
     * Bytes consumed since the last seek; used to turn buffer offsets into absolute stream
     * positions.
     */
    public long totalBytes;

    public H265Reader(PayloadReader payloadReader) {
        this.payloadReader = payloadReader;
        this.prefixFlags = new boolean[3];
        this.vpsBuffer = new NalBuffer(32);
        this.spsBuffer = new NalBuffer(33);
        this.ppsBuffer = new NalBuffer(34);
        this.prefixSeiBuffer = new NalBuffer(39);
        this.suffixSeiBuffer = new NalBuffer(40);
        this.sampleTimeUs = -9223372036854775807L;
        this.seiBuffer = new ParsableBytes();
    }

    @Override
    public final void packetFinished(boolean isEndOfInput) {
        Assertions.checkNotNull(this.trackOutput);
        int sdkInt = Util.sdkInt;
        // At end of input the pending sample is emitted, its positions are moved so the last NAL
        // unit ends at totalBytes, and outputSample runs a second time. Other packet ends do
        // nothing.
        if (isEndOfInput) {
            SampleReader sampleReader = this.sampleReader;
            long position = this.totalBytes;
            boolean keyframe = sampleReader.nalUnitIsKeyframe;
            sampleReader.sampleIsKeyframe = keyframe;
            sampleReader.outputSample((int) (position - sampleReader.nalUnitPosition));
            sampleReader.samplePosition = sampleReader.nalUnitPosition;
            sampleReader.nalUnitPosition = position;
            sampleReader.outputSample(0);
            sampleReader.readingSample = false;
        }
    }

    @Override
    public final void createTracks(ExtractorOutput extractorOutput, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.trackId = idGenerator.idString;
        idGenerator.checkIdGenerated();
        TrackSink track = extractorOutput.track(idGenerator.lastId, 2);
        this.trackOutput = track;
        this.sampleReader = new SampleReader(track);
        // The PayloadReader is given the same output and generator.
        this.payloadReader.initTracks(extractorOutput, idGenerator);
    }

    @Override
    public final void packetStarted(int flags, long timeUs) {
        this.sampleTimeUs = timeUs;
    }

    @Override
    public final void seek() {
        this.totalBytes = 0;
        this.sampleTimeUs = -9223372036854775807L;
        ActionDispatcher.clearPrefixFlags(this.prefixFlags);
        this.vpsBuffer.reset();
        this.spsBuffer.reset();
        this.ppsBuffer.reset();
        this.prefixSeiBuffer.reset();
        this.suffixSeiBuffer.reset();
        SampleReader sampleReader = this.sampleReader;
        // sampleReader is null until createTracks runs.
        if (sampleReader != null) {
            sampleReader.lookingForFirstSliceFlag = false;
            sampleReader.isFirstSlice = false;
            sampleReader.isFirstParameterSet = false;
            sampleReader.readingSample = false;
            sampleReader.readingPrefix = false;
        }
    }

    @Override
    public final void consume(ParsableBytes parsableBytes) {
        int offset;
        Assertions.checkNotNull(this.trackOutput);
        int sdkInt = Util.sdkInt;
        while (true) {
            if (parsableBytes.bytesLeft() > 0) {
                int start = parsableBytes.position;
                int limit = parsableBytes.limit;
                byte[] data = parsableBytes.data;
                offset = start;
                // Counted before scanning so the positions below are absolute. For example, 1000
                // bytes so far plus 200 new gives 1200; a start code at offset 50 of a 0..200
                // buffer leaves 150 bytes past it, so the unit starts at 1050.
                this.totalBytes += (long) parsableBytes.bytesLeft();
                this.trackOutput.onTrackChanged(parsableBytes.bytesLeft(), parsableBytes);
                while (offset < limit) {
                    // Returns limit when no start code is found; the remaining bytes then belong
                    // to the current NAL unit.
                    int nalUnitOffset = ActionDispatcher.findNalUnit(data, offset, limit, this.prefixFlags);
                    if (nalUnitOffset == limit) {
                        consumeBytes(data, offset, limit);
                        return;
                    }
                    // The type is bits 1 to 6 of the first header byte after the three-byte start
                    // code; for example, 0x40 gives 32 (VPS) and 0x26 gives 19.
                    int nalUnitType = (data[nalUnitOffset + 3] & Byte.MAX_VALUE) >> 1;
                    int lengthToNalUnit = nalUnitOffset - offset;
                    if (lengthToNalUnit > 0) {
                        consumeBytes(data, offset, nalUnitOffset);
                    }
                    int bytesPastNalUnit = limit - nalUnitOffset;
                    long nalUnitPosition = this.totalBytes - ((long) bytesPastNalUnit);
                    // Negative when the start code began in the previous buffer. That many bytes
                    // already appended to the NAL buffers belong to the start code and are
                    // dropped.
                    int discardPadding = lengthToNalUnit < 0 ? -lengthToNalUnit : 0;
                    long pesTimeUs = this.sampleTimeUs;
                    TrackSink[] outputs = this.payloadReader.outputs;
                    SampleReader sampleReader = this.sampleReader;
                    boolean hasFormat = this.formatSet;
                    // These flags describe the NAL unit that just ended. A prefix followed by the
                    // first slice of a picture stays one sample, which takes the slice's keyframe
                    // flag.
                    if (sampleReader.readingPrefix && sampleReader.isFirstSlice) {
                        sampleReader.sampleIsKeyframe = sampleReader.nalUnitIsKeyframe;
                        sampleReader.readingPrefix = false;
                    } else if (sampleReader.isFirstParameterSet || sampleReader.isFirstSlice) {
                        if (hasFormat && sampleReader.readingSample) {
                            sampleReader.outputSample((int) (nalUnitPosition - sampleReader.nalUnitPosition) + bytesPastNalUnit);
                        }
                        sampleReader.samplePosition = sampleReader.nalUnitPosition;
                        sampleReader.sampleTime = sampleReader.nalUnitTime;
                        sampleReader.sampleIsKeyframe = sampleReader.nalUnitIsKeyframe;
                        sampleReader.readingSample = true;
                    }
                    boolean formatReady = this.formatSet;
                    if (!formatReady) {
                        // Parameter sets are only collected until the format is built.
                        this.vpsBuffer.endNalUnit(discardPadding);
                        this.spsBuffer.endNalUnit(discardPadding);
                        this.ppsBuffer.endNalUnit(discardPadding);
                        if (this.vpsBuffer.isCompleted && this.spsBuffer.isCompleted && this.ppsBuffer.isCompleted) {
                            TrackSink trackSink = this.trackOutput;
                            String id = this.trackId;
                            NalBuffer nalBuffer = this.vpsBuffer;
                            int vpsLength = nalBuffer.nalLength;
                            // Initialization data is VPS, SPS and PPS back to back
                            byte[] initData = new byte[this.spsBuffer.nalLength + vpsLength + this.ppsBuffer.nalLength];
                            System.arraycopy((byte[]) nalBuffer.nalData, 0, initData, 0, vpsLength);
                            System.arraycopy((byte[]) this.spsBuffer.nalData, 0, initData, this.vpsBuffer.nalLength, this.spsBuffer.nalLength);
                            System.arraycopy((byte[]) this.ppsBuffer.nalData, 0, initData, this.vpsBuffer.nalLength + this.spsBuffer.nalLength, this.ppsBuffer.nalLength);
                            // Parsing starts at index 3, after the start code kept in the buffer.
                            SpsData spsData = ActionDispatcher.parseH265SpsNalUnit((byte[]) this.spsBuffer.nalData, 3, this.spsBuffer.nalLength);
                            String codecs = MediaUtils.buildHevcCodecString(spsData.generalProfileSpace, spsData.generalTierFlag, spsData.generalProfileIdc, spsData.generalProfileCompatibilityFlags, spsData.constraintBytes, spsData.generalLevelIdc);
                            TrackFormat2 trackFormat = new TrackFormat2();
                            trackFormat.id = id;
                            trackFormat.sampleMimeType = MediaUtil.normalizeMimeType("video/hevc");
                            trackFormat.codecs = codecs;
                            trackFormat.width = spsData.width;
                            trackFormat.height = spsData.height;
                            // Bit depths are stored minus 8 in the SPS.
                            trackFormat.colorInfo = new ColorInfo(spsData.colorSpace, spsData.colorRange, spsData.colorTransfer, spsData.bitDepthLumaMinus8 + 8, spsData.bitDepthChromaMinus8 + 8, null);
                            trackFormat.pixelAspectRatio = spsData.pixelWidthHeightRatio;
                            trackFormat.maxNumReorderSamples = spsData.maxNumReorderPics;
                            trackFormat.initData = Collections.singletonList(initData);
                            CallbackUtil.attach(trackFormat, trackSink);
                            // From now on parameter sets are no longer collected or re-parsed.
                            this.formatSet = true;
                        }
                    }
                    // endNalUnit is true when an SEI unit has just completed; its unescaped bytes
                    // are read with the current packet time.
                    if (this.prefixSeiBuffer.endNalUnit(discardPadding)) {
                        NalBuffer nalBuffer3 = this.prefixSeiBuffer;
                        byte[] prefixData = (byte[]) nalBuffer3.nalData;
                        this.seiBuffer.reset(ActionDispatcher.unescapeStream(nalBuffer3.nalLength, prefixData), (byte[]) nalBuffer3.nalData);
                        // Skip the NAL unit header and start code
                        this.seiBuffer.skipBytes(5);
                        Preconditions.consumeSei(pesTimeUs, this.seiBuffer, outputs);
                    }
                    if (this.suffixSeiBuffer.endNalUnit(discardPadding)) {
                        NalBuffer nalBuffer4 = this.suffixSeiBuffer;
                        byte[] suffixData = (byte[]) nalBuffer4.nalData;
                        this.seiBuffer.reset(ActionDispatcher.unescapeStream(nalBuffer4.nalLength, suffixData), (byte[]) nalBuffer4.nalData);
                        this.seiBuffer.skipBytes(5);
                        Preconditions.consumeSei(pesTimeUs, this.seiBuffer, outputs);
                    }
                    long nalUnitTime = this.sampleTimeUs;
                    SampleReader sampleReader2 = this.sampleReader;
                    boolean formatSetNow = this.formatSet;
                    sampleReader2.isFirstSlice = false;
                    sampleReader2.isFirstParameterSet = false;
                    // Starts tracking the new unit at its absolute position and the current packet
                    // time.
                    sampleReader2.nalUnitTime = nalUnitTime;
                    sampleReader2.nalUnitBytesRead = 0;
                    sampleReader2.nalUnitPosition = nalUnitPosition;
                    boolean lookForFirstSlice = true;
                    // Non-VCL units (type 32 and up), except suffix SEI, end a sample being read
                    // unless that sample is still in its prefix.
                    if (nalUnitType >= 32 && nalUnitType != 40) {
                        if (sampleReader2.readingSample && !sampleReader2.readingPrefix) {
                            if (formatSetNow) {
                                sampleReader2.outputSample(bytesPastNalUnit);
                            }
                            sampleReader2.readingSample = false;
                        }
                        // Parameter sets and prefix SEI start a prefix
                        if (32 <= nalUnitType && nalUnitType < 36 || nalUnitType == 39) {
                            // Only the first unit of a run of parameter sets or prefix SEI is
                            // marked as first, so a run starts one sample.
                            sampleReader2.isFirstParameterSet = !sampleReader2.readingPrefix;
                            sampleReader2.readingPrefix = true;
                        }
                    }
                    boolean keyframe = false;
                    // Types 16 to 21 are the IRAP picture types, treated as keyframes.
                    if (16 <= nalUnitType && nalUnitType < 22) {
                        keyframe = true;
                    }
                    sampleReader2.nalUnitIsKeyframe = keyframe;
                    // Only slice types 0 to 9 and the keyframe types carry the first-slice flag
                    // that consumeBytes looks for.
                    if (!sampleReader2.nalUnitIsKeyframe && nalUnitType > 9) {
                        lookForFirstSlice = false;
                    }
                    sampleReader2.lookingForFirstSliceFlag = lookForFirstSlice;
                    if (!this.formatSet) {
                        this.vpsBuffer.startNalUnit(nalUnitType);
                        this.spsBuffer.startNalUnit(nalUnitType);
                        this.ppsBuffer.startNalUnit(nalUnitType);
                    }
                    this.prefixSeiBuffer.startNalUnit(nalUnitType);
                    this.suffixSeiBuffer.startNalUnit(nalUnitType);
                    // Scanning resumes after the start code; the header bytes reach consumeBytes
                    // on the next pass.
                    offset = nalUnitOffset + 3;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Sends a run of bytes of the current NAL unit to the first-slice check and to the NAL
     * buffers; the parameter-set buffers get them only while the format is unset.
     */
    public final void consumeBytes(byte[] data, int offset, int limit) {
        SampleReader sampleReader = this.sampleReader;
        if (sampleReader.lookingForFirstSliceFlag) {
            int bytesRead = sampleReader.nalUnitBytesRead;
            // The first-slice flag is the top bit of the byte after the two-byte header, index 2
            // of the unit. nalUnitBytesRead shifts that index by the bytes seen in earlier chunks;
            // for example, 1 byte earlier and offset 0 gives index 1.
            int headerOffset = (offset + 2) - bytesRead;
            if (headerOffset < limit) {
                sampleReader.isFirstSlice = (data[headerOffset] & 128) != 0;
                sampleReader.lookingForFirstSliceFlag = false;
            } else {
                // The header byte has not been reached yet; count these bytes and keep looking.
                sampleReader.nalUnitBytesRead = (limit - offset) + bytesRead;
            }
        }
        if (!this.formatSet) {
            this.vpsBuffer.appendToNalUnit(data, offset, limit);
            this.spsBuffer.appendToNalUnit(data, offset, limit);
            this.ppsBuffer.appendToNalUnit(data, offset, limit);
        }
        this.prefixSeiBuffer.appendToNalUnit(data, offset, limit);
        this.suffixSeiBuffer.appendToNalUnit(data, offset, limit);
    }
}
