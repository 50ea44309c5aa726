/*
 * Parses an H.264 elementary stream that arrives in chunks, splitting it at NAL start codes. From
 * the pieces it builds the track format once, passes SEI data to payloadReader's outputs and marks
 * sample boundaries on the track output. createTracks must run first, because it sets output and
 * the StreamParserState that consume and appendBytes share. startPacket records the packet time
 * and random-access flag, and consume scans for start codes, feeding the bytes between them to
 * appendBytes, which fills the NAL buffers and parses slice headers. packetFinished queues the
 * last sample at end of input, and reset clears parsing state but keeps formatWritten.
 */
package app.core;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

public final class AvcReader implements ElementaryStreamReader {
    /**
     * Receives the stream bytes and sample metadata. It is set by createTracks, and consume and
     * packetFinished fail their state check while it is null.
     */
    public TrackSink output;
    /**
     * Reused for every SEI NAL; it is reset to the unescaped length before each use.
     */
    public final ParsableBytes scratch;
    /**
     * Shared between consume and appendBytes. It holds the SPS and PPS id maps, the two swapped
     * slice headers, and the start position, time and flags of the open sample. It is null until
     * createTracks.
     */
    public StreamParserState state;
    /**
     * Set by startPacket when bit 2 of the flags is on, copied into state.seekable for each new
     * NAL, and cleared in consume once keyFrameSeen is set.
     */
    public boolean hasRandomAccess;

    /**
     * Total bytes passed to consume. Start-code positions and sample sizes are absolute offsets
     * measured against it.
     */
    public long bytesRead;
    /**
     * Passed to findNalUnit on every scan so matching can carry across calls; reset clears it.
     */
    public final boolean[] nalPrefixState;

    /**
     * The three buffers collect NAL types 7, 8 and 6, which are the SPS, PPS and SEI in H.264.
     * Each one is ended and restarted at every start code.
     */
    public final NalBuffer spsBuffer;
    public final NalBuffer ppsBuffer;
    public final NalBuffer seiBuffer;

    /**
     * The current packet time from startPacket; -9223372036854775807L means none has been given
     * since construction or reset.
     */
    public long timeUs;
    /**
     * The id string taken from the IdGenerator in createTracks and set as the format id.
     */
    public String formatId;

    /**
     * Both flags are only handed to the StreamParserState built in createTracks.
     */
    public final boolean hasBFrames;
    public final boolean hasSpsPps;
    /**
     * Becomes true once an SPS and a PPS have both been gathered and the format has been attached.
     * After that, the SPS and PPS buffers are used only while state.hasAudio is set. reset leaves
     * it unchanged, so the format is not built again.
     */
    public boolean formatWritten;
    /**
     * Gets the same ExtractorOutput and IdGenerator in createTracks, and its outputs receive the
     * SEI contents.
     */
    public final PayloadReader payloadReader;

    /**
     * The buffers are bound to their NAL types from the start and timeUs starts at the unset
     * value; output and state stay null until createTracks.
     */
    public AvcReader(PayloadReader payloadReader, boolean hasBFrames, boolean hasSpsPps) {
        this.payloadReader = payloadReader;
        this.hasBFrames = hasBFrames;
        this.hasSpsPps = hasSpsPps;
        this.nalPrefixState = new boolean[3];
        this.spsBuffer = new NalBuffer(7);
        this.ppsBuffer = new NalBuffer(8);
        this.seiBuffer = new NalBuffer(6);
        this.timeUs = -9223372036854775807L;
        this.scratch = new ParsableBytes();
    }

    /**
     * Clears the byte count, random-access flag, time, prefix flags and all three buffers. In the
     * shared state, the pending and open-sample flags are cleared and previousHeader is
     * invalidated, so the next slice comparison and sample start over.
     */
    @Override
    public final void reset() {
        this.bytesRead = 0L;
        this.hasRandomAccess = false;
        this.timeUs = -9223372036854775807L;
        ActionDispatcher.clearPrefixFlags(this.nalPrefixState);
        this.spsBuffer.reset();
        this.ppsBuffer.reset();
        this.seiBuffer.reset();
        StreamParserState streamReaderState = this.state;
        if (streamReaderState != null) {
            streamReaderState.hasPending = false;
            streamReaderState.finished = false;
            SampleInfo sampleInfo = streamReaderState.previousHeader;
            sampleInfo.complete = false;
            sampleInfo.valid = false;
        }
    }

    /**
     * Scans one chunk for start codes. Bytes up to each start code are appended to the NAL that
     * was open. At each start code, that NAL is ended in every buffer, parameter sets and SEI are
     * handled, the open sample may be queued, and the new NAL is started. bytesRead already
     * includes the whole chunk before the scan, which keeps every computed position absolute.
     */
    @Override
    public final void consume(ParsableBytes data) {
        Assertions.checkStateNotNull(this.output);
        int i = AppConstants.sdkInt;
        int currentOffset = data.position;
        int endOffset = data.limit;
        byte[] bytes = data.data;
        this.bytesRead += (long) data.bytesLeft();
        // The whole chunk goes to output before scanning; the queueBuffer calls later describe
        // samples relative to these already-passed bytes.
        this.output.onTrackChanged(data.bytesLeft(), data);
        while (true) {
            // A result equal to endOffset means no further start code in this chunk, so the rest
            // is appended to the open NAL and scanning continues on the next call.
            int nalUnitOffset = ActionDispatcher.findNalUnit(bytes, currentOffset, endOffset, this.nalPrefixState);
            if (nalUnitOffset == endOffset) {
                appendBytes(bytes, currentOffset, endOffset);
                return;
            }
            // nalUnitOffset points at the three-byte start code, so the header byte is at +3 and
            // its low five bits give the NAL type.
            int nalUnitType = bytes[nalUnitOffset + 3] & 31;
            // Negative when the start code began before currentOffset in an earlier chunk. In that
            // case nothing is appended and samplePayloadOffset tells endNalUnit how many bytes lay
            // before; for example, nalUnitOffset -2 with currentOffset 0 gives 2.
            int payloadOffset = nalUnitOffset - currentOffset;
            if (payloadOffset > 0) {
                appendBytes(bytes, currentOffset, nalUnitOffset);
            }
            int lengthUnit = endOffset - nalUnitOffset;
            // The absolute position of the start code; with bytesRead 1700, endOffset 200 and
            // nalUnitOffset 120, lengthUnit is 80 and the position is 1620.
            long nalUnitEndPosition = this.bytesRead - (long) lengthUnit;
            int samplePayloadOffset = 0;
            if (payloadOffset < 0) {
                samplePayloadOffset = -payloadOffset;
            }
            long timeUs = this.timeUs;
            boolean formatWritten = this.formatWritten;
            NalBuffer spsNalBuffer = this.spsBuffer;
            NalBuffer ppsNalBuffer = this.ppsBuffer;
            // Parameter sets are tracked until the format is written, and for the whole stream
            // when state.hasAudio is set, so later SPS and PPS can still be registered.
            if (!formatWritten || this.state.hasAudio) {
                spsNalBuffer.endNalUnit(samplePayloadOffset);
                ppsNalBuffer.endNalUnit(samplePayloadOffset);
                if (!this.formatWritten) {
                    // The format is built only once both an SPS and a PPS have been gathered.
                    boolean firstWindowWasPublished = spsNalBuffer.isCompleted && ppsNalBuffer.isCompleted;
                    if (firstWindowWasPublished) {
                        // Copies of the raw SPS and PPS, in that order, become the format's
                        // initData.
                        ArrayList<byte[]> csd0 = new ArrayList<>();
                        csd0.add(Arrays.copyOf((byte[]) spsNalBuffer.nalData, spsNalBuffer.nalLength));
                        csd0.add(Arrays.copyOf((byte[]) ppsNalBuffer.nalData, ppsNalBuffer.nalLength));
                        // The SPS is parsed from offset 3 of its buffer and the PPS reader starts
                        // at offset 4. The PPS yields its own id, its SPS id and, after advance(),
                        // one flag that appendBytes uses to decide whether a delta POC bottom
                        // value follows.
                        SpsData spsData = ActionDispatcher.parseSpsNalUnit((byte[]) spsNalBuffer.nalData, 3, spsNalBuffer.nalLength);
                        BitReader reader = new BitReader((byte[]) ppsNalBuffer.nalData, 4, ppsNalBuffer.nalLength);
                        int ppsId = reader.readUnsignedExpGolomb();
                        int spsId = reader.readUnsignedExpGolomb();
                        reader.advance();
                        boolean separateColourPlane = reader.readBit();
                        Placement picParameterSetQueue = new Placement(ppsId, spsId, separateColourPlane);
                        int codecProfile = spsData.profileIdc;
                        int width = spsData.constraintFlags;
                        int height = spsData.levelIdc;
                        // Builds a codec string from three SPS values, each as two hex digits; for
                        // example, 100, 0 and 40 give avc1.640028.
                        String codecs = String.format("avc1.%02X%02X%02X", Integer.valueOf(codecProfile), Integer.valueOf(width), Integer.valueOf(height));
                        TrackFormat2 trackFormat2 = new TrackFormat2();
                        trackFormat2.id = this.formatId;
                        trackFormat2.language = codecs;
                        trackFormat2.sampleMimeType = MediaUtil.normalizeMimeType("video/avc");
                        trackFormat2.maxInputSize = spsData.width;
                        trackFormat2.encoderDelay = spsData.height;
                        int colorSpace = spsData.colorSpace;
                        int colorRange = spsData.colorRange;
                        int colorTransfer = spsData.colorTransfer;
                        // The SPS stores the bit depths minus 8, so a stored 0 means 8 bits.
                        int lumaBitDepth = spsData.lumaBitDepthMinus8 + 8;
                        int chromaBitDepth = spsData.chromaBitDepthMinus8 + 8;
                        trackFormat2.hdrStaticInfo = new ColorInfo(
                                colorSpace,
                                colorRange,
                                colorTransfer,
                                lumaBitDepth,
                                chromaBitDepth,
                                null);
                        trackFormat2.pixelAspectRatio = spsData.pixelAspectRatio;
                        trackFormat2.initData = csd0;
                        trackFormat2.sampleRate = spsData.sampleRate;
                        // Once the format is attached, the parsed SPS and PPS are registered by id
                        // for slice-header lookups, and both buffers are reset to gather the next
                        // ones.
                        CallbackUtil.attach(trackFormat2, this.output);
                        this.formatWritten = true;
                        this.state.streams.append(spsData.spsId, spsData);
                        this.state.tracks.append(ppsId, picParameterSetQueue);
                        spsNalBuffer.reset();
                        ppsNalBuffer.reset();
                    }
                } else if (spsNalBuffer.isCompleted) {
                    SpsData spsData = ActionDispatcher.parseSpsNalUnit((byte[]) spsNalBuffer.nalData, 3, spsNalBuffer.nalLength);
                    this.state.streams.append(spsData.spsId, spsData);
                    spsNalBuffer.reset();
                } else if (ppsNalBuffer.isCompleted) {
                    BitReader reader = new BitReader((byte[]) ppsNalBuffer.nalData, 4, ppsNalBuffer.nalLength);
                    int ppsId = reader.readUnsignedExpGolomb();
                    int spsId = reader.readUnsignedExpGolomb();
                    reader.advance();
                    boolean separateColourPlane = reader.readBit();
                    Placement picParameterSetQueue = new Placement(ppsId, spsId, separateColourPlane);
                    this.state.tracks.append(ppsId, picParameterSetQueue);
                    ppsNalBuffer.reset();
                }
            }
            NalBuffer seiNalBuffer = this.seiBuffer;
            // endNalUnit returns true when a SEI NAL has just been gathered. unescapeStream
            // shortens it in place and returns the new length. The scratch buffer then wraps that
            // data and, after skipping four bytes, it is given with the packet time to
            // CaptionUtil.consume.
            if (seiNalBuffer.endNalUnit(samplePayloadOffset)) {
                int unescapedLength = ActionDispatcher.unescapeStream(seiNalBuffer.nalLength, (byte[]) seiNalBuffer.nalData);
                ParsableBytes seiRbspData = this.scratch;
                seiRbspData.reset(unescapedLength, (byte[]) seiNalBuffer.nalData);
                seiRbspData.skipBytes(4);
                CaptionUtil.consume(timeUs, seiRbspData, this.payloadReader.outputs);
            }
            // Decides whether the NAL that just ended starts a new sample. Type 9 ends the open
            // sample outright. Otherwise a sample ends only when state.hasAudio is set,
            // previousHeader (the slice appendBytes just parsed) is valid, and either
            // currentHeader (the slice before it) is invalid or a compared field differs.
            StreamParserState nalUnitHeaderReader = this.state;
            boolean formatWritten2 = this.formatWritten;
            // Leaves the block early when the new slice still belongs to the current frame
            endSample:
            {
                if (nalUnitHeaderReader.frameType != 9) {
                    if (!nalUnitHeaderReader.hasAudio) {
                        break endSample;
                    }
                    SampleInfo frameStartSampleInfo = nalUnitHeaderReader.previousHeader;
                    SampleInfo sampleInfo = nalUnitHeaderReader.currentHeader;
                    if (!frameStartSampleInfo.valid) {
                        break endSample;
                    }
                    if (sampleInfo.valid) {
                        SpsData frameStartSpsData = frameStartSampleInfo.spsData;
                        Assertions.checkStateNotNull(frameStartSpsData);
                        SpsData spsData = sampleInfo.spsData;
                        Assertions.checkStateNotNull(spsData);
                        int currentPicOrderCntType = spsData.picOrderCntType;
                        // Compares frame number, PPS id, field flags, reference idc (zero versus
                        // nonzero), the POC values for the POC type in use, and the IDR flag and
                        // id. If all of them match, the slice continues the same picture.
                        if (frameStartSampleInfo.frameNum == sampleInfo.frameNum
                                && frameStartSampleInfo.ppsId == sampleInfo.ppsId
                                && frameStartSampleInfo.fieldPic == sampleInfo.fieldPic
                                && (!frameStartSampleInfo.hasBottomField || !sampleInfo.hasBottomField
                                        || frameStartSampleInfo.bottomField == sampleInfo.bottomField)) {
                            int nalRefIdc = frameStartSampleInfo.nalRefIdc;
                            int currentNalRefIdc = sampleInfo.nalRefIdc;
                            if (nalRefIdc == currentNalRefIdc || nalRefIdc != 0 && currentNalRefIdc != 0) {
                                int picOrderCntType = frameStartSpsData.picOrderCntType;
                                if ((picOrderCntType != 0 || currentPicOrderCntType != 0
                                        || frameStartSampleInfo.pocLsb == sampleInfo.pocLsb
                                                && frameStartSampleInfo.deltaPocBottom == sampleInfo.deltaPocBottom)
                                        && (picOrderCntType != 1 || currentPicOrderCntType != 1
                                                || frameStartSampleInfo.deltaPoc0 == sampleInfo.deltaPoc0
                                                        && frameStartSampleInfo.deltaPoc1 == sampleInfo.deltaPoc1)) {
                                    boolean isIdr = frameStartSampleInfo.isIdr;
                                    if (isIdr == sampleInfo.isIdr && (!isIdr || frameStartSampleInfo.idrPicId == sampleInfo.idrPicId)) {
                                        break endSample;
                                    }
                                }
                            }
                        }
                    }
                }
                // Queues only when the format exists and a sample is open. size runs from the
                // sample start (durationA) to the ended NAL's start (timestampA), and offset
                // counts the bytes after that point up to bytesRead. For example, durationA 1000,
                // timestampA 1500, position 1620 and lengthUnit 80 give size 500 and offset 200. A
                // sample whose time is unset is not queued.
                if (formatWritten2 && nalUnitHeaderReader.finished) {
                    long timestampA = nalUnitHeaderReader.timestampA;
                    int offset = lengthUnit + (int) (nalUnitEndPosition - timestampA);
                    long durationB = nalUnitHeaderReader.durationB;
                    if (durationB != -9223372036854775807L) {
                        // Flag 1 is passed when keyFrameSeen was set during the sample.
                        int flags = nalUnitHeaderReader.keyFrameSeen ? 1 : 0;
                        int size = (int) (timestampA - nalUnitHeaderReader.durationA);
                        TrackSink trackOutput = nalUnitHeaderReader.source;
                        trackOutput.queueBuffer(durationB, flags, size, offset, null);
                    }
                }
                // The ended NAL's start position and time become the new sample's start, and
                // finished marks a sample as open for the next boundary and for packetFinished.
                nalUnitHeaderReader.durationA = nalUnitHeaderReader.timestampA;
                nalUnitHeaderReader.durationB = nalUnitHeaderReader.timestampB;
                nalUnitHeaderReader.keyFrameSeen = false;
                nalUnitHeaderReader.finished = true;
            }
            nalUnitHeaderReader.updateFlags();
            // Once keyFrameSeen is set after updateFlags, the random-access mark from startPacket
            // is dropped.
            if (nalUnitHeaderReader.keyFrameSeen) {
                this.hasRandomAccess = false;
            }
            long currentTimeUs = this.timeUs;
            // Uses the same condition under which appendBytes feeds these buffers, so they are
            // started only when they will also be filled.
            if (!this.formatWritten || this.state.hasAudio) {
                spsNalBuffer.startNalUnit(nalUnitType);
                ppsNalBuffer.startNalUnit(nalUnitType);
            }
            seiNalBuffer.startNalUnit(nalUnitType);
            StreamParserState nalUnitHeaderReader2 = this.state;
            boolean hasRandomAccess = this.hasRandomAccess;
            // Records the new NAL's type, packet time, start position and random-access flag; the
            // next boundary decision and the IDR check in appendBytes read them.
            nalUnitHeaderReader2.frameType = nalUnitType;
            nalUnitHeaderReader2.timestampB = currentTimeUs;
            nalUnitHeaderReader2.timestampA = nalUnitEndPosition;
            nalUnitHeaderReader2.seekable = hasRandomAccess;

            // For these types a slice header follows: type 1 with hasVideo, or types 1, 2 and 5
            // with hasAudio. The swap makes the last parsed header currentHeader for the next
            // comparison. The other header is invalidated to be refilled, and hasPending makes
            // appendBytes gather header bytes from index 0.
            boolean isVideoKeyFrame = nalUnitHeaderReader2.hasVideo && nalUnitType == 1;
            boolean isAudioKeyFrame = nalUnitHeaderReader2.hasAudio && (nalUnitType == 5 || nalUnitType == 1 || nalUnitType == 2);
            if (isVideoKeyFrame || isAudioKeyFrame) {
                SampleInfo sampleInfo = nalUnitHeaderReader2.currentHeader;
                nalUnitHeaderReader2.currentHeader = nalUnitHeaderReader2.previousHeader;
                nalUnitHeaderReader2.previousHeader = sampleInfo;
                sampleInfo.complete = false;
                sampleInfo.valid = false;
                nalUnitHeaderReader2.sampleIndex = 0;
                nalUnitHeaderReader2.hasPending = true;
            }
            // The next search starts past the start code, so the header byte is appended to the
            // new NAL in the following round.
            currentOffset = nalUnitOffset + 3;
        }
    }

    /**
     * Feeds bytes of the open NAL to the buffers and, while state.hasPending is set, accumulates
     * them to parse the slice header. An early return that leaves hasPending set retries once more
     * bytes arrive. An unknown PPS id or a finished parse clears hasPending.
     */
    public final void appendBytes(byte[] data, int start, int end) {
        if (!this.formatWritten || this.state.hasAudio) {
            this.spsBuffer.appendToNalUnit(data, start, end);
            this.ppsBuffer.appendToNalUnit(data, start, end);
        }
        this.seiBuffer.appendToNalUnit(data, start, end);
        StreamParserState nalUnitHeaderReader = this.state;
        SparseArray<Placement> picParameterSetQueue = nalUnitHeaderReader.tracks;
        BitReader reader = nalUnitHeaderReader.writer;
        if (nalUnitHeaderReader.hasPending) {
            int bytesToCopy = end - start;
            byte[] buffer = nalUnitHeaderReader.buffer;
            int currentBufferSize = buffer.length;
            int requiredSize = nalUnitHeaderReader.sampleIndex + bytesToCopy;
            // Grows the array to twice the needed size; for example, capacity 128 with sampleIndex
            // 120 and 20 new bytes needs 140 and allocates 280.
            if (currentBufferSize < requiredSize) {
                nalUnitHeaderReader.buffer = Arrays.copyOf(buffer, requiredSize * 2);
            }
            System.arraycopy(data, start, nalUnitHeaderReader.buffer, nalUnitHeaderReader.sampleIndex, bytesToCopy);
            int index = nalUnitHeaderReader.sampleIndex + bytesToCopy;
            nalUnitHeaderReader.sampleIndex = index;
            // The reader is re-pointed at the shared array on every call, because a resize
            // replaces that array.
            reader.buffer = nalUnitHeaderReader.buffer;
            reader.bitOffset = 0;
            reader.bytePosition = index;
            reader.byteEnd = 0;
            reader.checkInvariants();
            // Needs at least the header byte. After advance(), two bits give nalRefIdc and the
            // five type bits are skipped; the first exp-Golomb value is then skipped and the
            // second is the slice type.
            if (reader.canRead(8)) {
                reader.advance();
                int nalRefIdc = reader.readBits(2);
                reader.skipBits(5);
                if (reader.hasMoreRbspData()) {
                    reader.readUnsignedExpGolomb();
                    if (reader.hasMoreRbspData()) {
                        int frameType = reader.readUnsignedExpGolomb();
                        // Without hasAudio, only the slice type is kept and the header is marked
                        // complete but not valid, so it never takes part in the comparison in
                        // consume.
                        if (!nalUnitHeaderReader.hasAudio) {
                            nalUnitHeaderReader.hasPending = false;
                            SampleInfo sampleInfo = nalUnitHeaderReader.previousHeader;
                            sampleInfo.sliceType = frameType;
                            sampleInfo.complete = true;
                            return;
                        }
                        if (reader.hasMoreRbspData()) {
                            int ppsId = reader.readUnsignedExpGolomb();
                            // A slice that names a PPS never registered cannot be parsed further,
                            // so header gathering stops for this NAL.
                            if (picParameterSetQueue.indexOfKey(ppsId) < 0) {
                                nalUnitHeaderReader.hasPending = false;
                                return;
                            }
                            Placement picParameterSetQueue2 = picParameterSetQueue.get(ppsId);
                            SparseArray<SpsData> streams = nalUnitHeaderReader.streams;
                            int spsId = picParameterSetQueue2.index;
                            boolean bottomFieldPicOrderPresent = picParameterSetQueue2.enabled;
                            // The PPS supplies the SPS id and its stored flag, and the SPS
                            // supplies the bit widths of frameNum and pocLsb.
                            SpsData spsData = streams.get(spsId);
                            boolean separateColourPlane = spsData.separateColourPlane;
                            int frameNumBits = spsData.frameNumBits;
                            int pocLsbBits = spsData.pocLsbBits;
                            // Two bits are skipped when the SPS has separateColourPlane set.
                            if (separateColourPlane) {
                                if (!reader.canRead(2)) {
                                    return;
                                }
                                reader.skipBits(2);
                            }
                            if (reader.canRead(frameNumBits)) {
                                int frameNum = reader.readBits(frameNumBits);
                                boolean fieldPic;
                                boolean bottomField;
                                boolean hasBottomField;
                                // The field flags are present only when frameMbsOnly is false, and
                                // bottomField only when fieldPic is set; hasBottomField records
                                // this for the comparison.
                                if (!spsData.frameMbsOnly) {
                                    if (!reader.canRead(1)) {
                                        return;
                                    }
                                    fieldPic = reader.readBit();
                                    if (fieldPic) {
                                        if (!reader.canRead(1)) {
                                            return;
                                        }
                                        bottomField = reader.readBit();
                                        hasBottomField = true;
                                    } else {
                                        bottomField = false;
                                        hasBottomField = false;
                                    }
                                } else {
                                    fieldPic = false;
                                    bottomField = false;
                                    hasBottomField = false;
                                }
                                // state.frameType holds this NAL's own type, set in consume, so
                                // type 5 marks it IDR and an idrPicId follows.
                                boolean sampleKeyFrame = nalUnitHeaderReader.frameType == 5;
                                int idrPicId;
                                if (sampleKeyFrame) {
                                    if (!reader.hasMoreRbspData()) {
                                        return;
                                    }
                                    idrPicId = reader.readUnsignedExpGolomb();
                                } else {
                                    idrPicId = 0;
                                }
                                int picOrderCntType = spsData.picOrderCntType;
                                int pocLsb;
                                int deltaPocBottom;
                                int deltaPoc1;
                                int deltaPoc0;
                                // POC type 0 reads pocLsb, plus deltaPocBottom when the PPS flag
                                // is set and this is not a field picture. Type 1 without
                                // deltaPicOrderAlwaysZero reads deltaPoc0, plus deltaPoc1 under
                                // the same condition. Every other case leaves all four values at
                                // 0.
                                if (picOrderCntType == 0) {
                                    if (!reader.canRead(pocLsbBits)) {
                                        return;
                                    }
                                    pocLsb = reader.readBits(pocLsbBits);
                                    if (bottomFieldPicOrderPresent && !fieldPic) {
                                        if (!reader.hasMoreRbspData()) {
                                            return;
                                        }
                                        deltaPocBottom = reader.readSignedExpGolomb();
                                    } else {
                                        deltaPocBottom = 0;
                                    }
                                    deltaPoc1 = 0;
                                    deltaPoc0 = 0;
                                } else if (picOrderCntType == 1 && !spsData.deltaPicOrderAlwaysZero) {
                                    if (!reader.hasMoreRbspData()) {
                                        return;
                                    }
                                    deltaPoc0 = reader.readSignedExpGolomb();
                                    if (bottomFieldPicOrderPresent && !fieldPic) {
                                        if (!reader.hasMoreRbspData()) {
                                            return;
                                        }
                                        deltaPoc1 = reader.readSignedExpGolomb();
                                        deltaPocBottom = 0;
                                    } else {
                                        deltaPocBottom = 0;
                                        deltaPoc1 = 0;
                                    }
                                    pocLsb = 0;
                                } else {
                                    deltaPocBottom = 0;
                                    deltaPoc1 = 0;
                                    pocLsb = 0;
                                    deltaPoc0 = 0;
                                }
                                // Everything goes into previousHeader, which is marked valid and
                                // complete, and hasPending is cleared so later bytes of this NAL
                                // are not parsed.
                                SampleInfo sampleInfo32 = nalUnitHeaderReader.previousHeader;
                                sampleInfo32.spsData = spsData;
                                sampleInfo32.nalRefIdc = nalRefIdc;
                                sampleInfo32.sliceType = frameType;
                                sampleInfo32.frameNum = frameNum;
                                sampleInfo32.ppsId = ppsId;
                                sampleInfo32.fieldPic = fieldPic;
                                sampleInfo32.hasBottomField = hasBottomField;
                                sampleInfo32.bottomField = bottomField;
                                sampleInfo32.isIdr = sampleKeyFrame;
                                sampleInfo32.idrPicId = idrPicId;
                                sampleInfo32.pocLsb = pocLsb;
                                sampleInfo32.deltaPocBottom = deltaPocBottom;
                                sampleInfo32.deltaPoc0 = deltaPoc0;
                                sampleInfo32.deltaPoc1 = deltaPoc1;
                                sampleInfo32.valid = true;
                                sampleInfo32.complete = true;
                                nalUnitHeaderReader.hasPending = false;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * At end of input, the open sample is queued with everything up to bytesRead and offset 0,
     * since no bytes follow it; for example, durationA 1000 and bytesRead 1700 give size 700.
     * finished is then cleared, and a call without end of input does nothing beyond the state
     * check.
     */
    @Override
    public final void packetFinished(boolean isEndOfInput) {
        Assertions.checkStateNotNull(this.output);
        int i = AppConstants.sdkInt;
        if (isEndOfInput) {
            StreamParserState nalUnitHeaderReader = this.state;
            long currentPosition = this.bytesRead;
            nalUnitHeaderReader.updateFlags();
            nalUnitHeaderReader.timestampA = currentPosition;
            long durationB = nalUnitHeaderReader.durationB;
            if (durationB != -9223372036854775807L) {
                int flags = nalUnitHeaderReader.keyFrameSeen ? 1 : 0;
                int size = (int) (currentPosition - nalUnitHeaderReader.durationA);
                nalUnitHeaderReader.source.queueBuffer(durationB, flags, size, 0, null);
            }
            nalUnitHeaderReader.finished = false;
        }
    }

    /**
     * Must run before consume or packetFinished. It takes the format id string, opens track lastId
     * with type 2 on the output, and builds the shared state around that track with the two
     * constructor flags. It then lets payloadReader create its tracks from the same generator.
     */
    @Override
    public final void createTracks(ExtractorOutput extractorOutput, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.formatId = idGenerator.idString;
        idGenerator.checkIdGenerated();
        TrackSink createTrack = extractorOutput.track(idGenerator.lastId, 2);
        this.output = createTrack;
        this.state = new StreamParserState(createTrack, this.hasBFrames, this.hasSpsPps);
        this.payloadReader.createTracks(extractorOutput, idGenerator);
    }

    /**
     * timeUs is replaced for every packet, while bit 2 of flags can only set hasRandomAccess; for
     * example, flags 3 sets it and flags 1 leaves it as it was.
     */
    @Override
    public final void startPacket(int flags, long pesTimeUs) {
        this.timeUs = pesTimeUs;
        this.hasRandomAccess = ((flags & 2) != 0) | this.hasRandomAccess;
    }


}
