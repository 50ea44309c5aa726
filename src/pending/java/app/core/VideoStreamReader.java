/*
 * Parses an MPEG-2 video elementary stream chunk by chunk and cuts it into picture samples at
 * start codes. consume passes each whole chunk to the track output, then scans it for start codes.
 * Until the format is known, it gathers the sequence header and first extension to build the track
 * format and frame duration. It also feeds user-data units to the optional side reader, and on
 * each picture or sequence header it queues the open picture by byte counts measured against
 * totalBytes. init must run first because it creates the output track.
 */
package app.core;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;

/** 视频基本流读取器 */
public final class VideoStreamReader implements StreamReader {

    /**
     * Indexed by the header's 4-bit frame_rate_code minus one.
     */
    public static final double[] FRAME_RATES = {23.976023976023978d, 24.0d, 25.0d, 29.97002997002997d, 30.0d, 50.0d, 59.94005994005994d, 60.0d};
    public String trackId;
    public TrackSink output;
    public final PayloadReader sideOutput;
    /**
     * Gathers sequence header bytes. The collecting flag, size and frameCount (the offset where
     * the extension begins) track progress.
     */
    public final NalUnitWriter sequenceHeaderBuffer;
    /**
     * Carries partial start-code state between chunks for NalUtils.findNalStart.
     */
    public final boolean[] prefixFlags;
    public final ParsableBytes userDataBuffer;
    public final NalBuffer userDataReader;

    /**
     * -9223372036854775807 marks an unset time. timeUs is the open picture's time; pendingTimeUs
     * is set from outside for the next picture.
     */
    public long timeUs;
    public long pendingTimeUs;
    /**
     * gopSeen means a GOP start code (184) appeared since the open picture began. pendingPicture
     * means the last picture or sequence-header unit was a picture (0).
     */
    public boolean gopSeen;
    public boolean pendingPicture;
    public long frameDurationUs;
    public boolean formatKnown;
    /**
     * pictureStartOffset is the totalBytes position where the open sample began; totalBytes counts
     * every byte consumed.
     */
    public long pictureStartOffset;
    public boolean started;
    public long totalBytes;

    public VideoStreamReader(PayloadReader sideOutput) {
        this.sideOutput = sideOutput;
        this.prefixFlags = new boolean[4];
        this.sequenceHeaderBuffer = new NalUnitWriter();
        // Without a side reader no user data is collected, and consume skips that path.
        if (sideOutput != null) {
            this.userDataReader = new NalBuffer(178);
            this.userDataBuffer = new ParsableBytes();
        } else {
            this.userDataReader = null;
            this.userDataBuffer = null;
        }
        this.pendingTimeUs = -9223372036854775807L;
        this.timeUs = -9223372036854775807L;
    }

    /**
     * Keeps formatKnown, frameDurationUs, pendingPicture and gopSeen, so the built format survives
     * a reset.
     */
    @Override
    public final void reset() {
        NalUtils.clear(this.prefixFlags);
        NalUnitWriter nalUnitReader = this.sequenceHeaderBuffer;
        nalUnitReader.collecting = false;
        nalUnitReader.size = 0;
        nalUnitReader.frameCount = 0;
        NalBuffer nalUnitTarget = this.userDataReader;
        if (nalUnitTarget != null) {
            nalUnitTarget.reset();
        }
        this.totalBytes = 0L;
        this.started = false;
        this.pendingTimeUs = -9223372036854775807L;
        this.timeUs = -9223372036854775807L;
    }

    /**
     * output must already be set by init.
     */
    @Override
    public final void consume(ParsableBytes byteBuffer) {
        TrackSink extractorOutput = this.output;
        UtilsKt.checkNotNullExpressionValue(extractorOutput);
        int offset = byteBuffer.position;
        int limit = byteBuffer.limit;
        byte[] data = byteBuffer.data;
        this.totalBytes += byteBuffer.bytesLeft();
        // The whole chunk goes to the output before scanning, so samples are later described only
        // by byte counts.
        this.output.onTrackChanged(byteBuffer.bytesLeft(), byteBuffer);
        while (true) {
            int startCode = NalUtils.findNalStart(data, offset, limit, this.prefixFlags);
            NalUnitWriter nalUnitReader = this.sequenceHeaderBuffer;
            NalBuffer nalUnitTarget = this.userDataReader;
            // No start code is left in the chunk, so the tail is buffered for the header or user
            // data until more input arrives.
            if (startCode == limit) {
                if (!this.formatKnown) {
                    nalUnitReader.write(data, offset, limit);
                }
                if (nalUnitTarget != null) {
                    nalUnitTarget.appendToNalUnit(data, offset, limit);
                    return;
                }
                return;
            }
            // The byte after the 00 00 01 prefix is the start code value: 0 picture, 178 user
            // data, 179 sequence header, 181 extension, 184 GOP.
            int nalUnitType = byteBuffer.data[startCode + 3] & 255;
            // realLength is negative when the start code began in an earlier chunk. Those bytes
            // were already written and are taken back through preOffset.
            int realLength = startCode - offset;
            if (!this.formatKnown) {
                if (realLength > 0) {
                    nalUnitReader.write(data, offset, startCode);
                }
                int preOffset = realLength < 0 ? -realLength : 0;
                if (nalUnitReader.collecting) {
                    nalUnitReader.size -= preOffset;
                    // The first extension (181) after the header is appended and its offset saved
                    // in frameCount. Any later start code ends the header and triggers parsing.
                    if (nalUnitReader.frameCount != 0 || nalUnitType != 181) {
                        nalUnitReader.collecting = false;
                        // At least 8 bytes are needed to read the size, aspect and rate fields.
                        if (nalUnitReader.size >= 8 && nalUnitReader.size <= nalUnitReader.buffer.length) {
                            String str2 = this.trackId;
                            str2.getClass();
                            byte[] bArrCopyOf = Arrays.copyOf(nalUnitReader.buffer, nalUnitReader.size);
                            // Width is 12 bits over bytes 4–5 and height is the next 12 bits over
                            // bytes 5–6. For example, bytes 0x2D 0x01 0xE0 give width 720 and
                            // height 480.
                            int i3 = (bArrCopyOf[4] & 255) << 4;
                            int i4 = bArrCopyOf[5];
                            int i5 = bArrCopyOf[6] & 255;
                            int i6 = i3 | (bArrCopyOf[5] & 255) >> 4;
                            int i7 = (i4 & 15) << 8 | i5;
                            float f2;
                            // The top nibble of byte 7 picks the display aspect, and the pixel
                            // ratio is that aspect times height over width. For example, code 2 at
                            // 720x480 gives 1920/2160 ≈ 0.889; unlisted codes give 1.
                            switch ((bArrCopyOf[7] & 240) >> 4) {
                                case 2:
                                    f2 = ((float) (i7 * 4)) / (i6 * 3);
                                    break;
                                case 3:
                                    f2 = ((float) (i7 * 16)) / (i6 * 9);
                                    break;
                                case 4:
                                    f2 = ((float) (i7 * 121)) / (i6 * 100);
                                    break;
                                default:
                                    f2 = 1.0f;
                                    break;
                            }
                            FormatBuilder formatBuilder = new FormatBuilder();
                            formatBuilder.id = str2;
                            formatBuilder.sampleMimeType = MediaUtil.getMimeType("video/mpeg2");
                            // Width is stored in maxInputSize and height in encoderDelay.
                            formatBuilder.maxInputSize = i6;
                            formatBuilder.encoderDelay = i7;
                            formatBuilder.pixelAspectRatio = f2;
                            formatBuilder.initData = Collections.singletonList(bArrCopyOf);
                            TrackFormat format = new TrackFormat(formatBuilder);
                            // The low nibble of byte 7 minus one indexes FRAME_RATES; an
                            // out-of-range code leaves the frame duration at 0.
                            int i8 = (bArrCopyOf[7] & 15) - 1;
                            long jCreateFrameDurationUs = 0;
                            double d = 0.0d;
                            Pair pair;
                            if (i8 < 0 || i8 > 7) {
                                pair = Pair.create(format, 0L);
                            } else {
                                double[] dArr = FRAME_RATES;
                                double d2 = dArr[i8];
                                // Byte 9 past the extension's offset holds the rate extension n
                                // (bits 5–6) and d (bits 0–4). When n and d differ, the rate is
                                // scaled by (n+1)/(d+1).
                                int extensionIndex = nalUnitReader.frameCount + 9;
                                if (extensionIndex >= 0 && extensionIndex < bArrCopyOf.length) {
                                    int i9 = (bArrCopyOf[extensionIndex] & 96) >> 5;
                                    int i10 = bArrCopyOf[extensionIndex] & 31;
                                    if (i9 != i10) {
                                        d = (i9 + 1.0d) / (i10 + 1) * d2;
                                    } else {
                                        d = dArr[i8];
                                    }
                                } else {
                                    d = dArr[i8];
                                }
                                // For example, code 4 gives index 3, 29.97 fps, and 1000000/29.97
                                // ≈ 33366 µs per frame.
                                jCreateFrameDurationUs = (long) (1000000 / d);
                                pair = Pair.create(format, Long.valueOf(jCreateFrameDurationUs));
                            }
                            extractorOutput.onSourceInfo((TrackFormat) pair.first);
                            this.frameDurationUs = (Long) pair.second;
                            this.formatKnown = true;
                        }
                    } else {
                        nalUnitReader.frameCount = nalUnitReader.size;
                        nalUnitReader.write(NalUnitWriter.START_CODE, 0, 3);
                    }
                } else {
                    if (nalUnitType == 179) {
                        nalUnitReader.collecting = true;
                    }
                    nalUnitReader.write(NalUnitWriter.START_CODE, 0, 3);
                }
            }
            if (nalUnitTarget != null) {
                int preOffset2;
                if (realLength > 0) {
                    nalUnitTarget.appendToNalUnit(data, offset, startCode);
                    preOffset2 = 0;
                } else {
                    preOffset2 = -realLength;
                }
                // When the user-data buffer reports a finished unit, its unescaped bytes go to the
                // side reader with the current picture time.
                if (nalUnitTarget.skipBytes(preOffset2)) {
                    byte[] bArr2 = (byte[]) nalUnitTarget.buffer;
                    int i11 = NalUtils.unescapeLength(nalUnitTarget.nalLength, bArr2);
                    int i12 = PlatformInfo.value;
                    this.userDataBuffer.reset(i11, (byte[]) nalUnitTarget.buffer);
                    this.sideOutput.consume(this.timeUs, this.userDataBuffer);
                }
                if (nalUnitType == 178 && byteBuffer.data[startCode + 2] == 1) {
                    nalUnitTarget.onNalType(nalUnitType);
                }
            }
            // A picture or a sequence header closes the open picture sample and may open a new
            // one.
            if (nalUnitType == 0 || nalUnitType == 179) {
                int size = limit - startCode;
                if (this.pendingPicture && this.formatKnown) {
                    long j = this.timeUs;
                    if (j != -9223372036854775807L) {
                        TrackSink trackSampleWriter = this.output;
                        boolean z = this.gopSeen;
                        // The sample size is the bytes from the picture start up to this start
                        // code. For example, totalBytes 5000, pictureStartOffset 3000 and 300
                        // bytes from the start code to the chunk end give 1700, and 300 is passed
                        // along.
                        int kirSize = (int) (this.totalBytes - this.pictureStartOffset) - size;
                        trackSampleWriter.queueBuffer(j, z ? 1 : 0, kirSize, size, null);
                    }
                }
                // A new sample opens on the first unit after start or reset, or after a picture. A
                // sequence header and the picture after it therefore form one sample.
                if (!this.started || this.pendingPicture) {
                    this.pictureStartOffset = this.totalBytes - size;
                    long j2 = this.pendingTimeUs;
                    // The pending time is used if set; otherwise the time is the previous time
                    // plus the frame duration (for example, 1000000 + 33366 = 1033366). An unset
                    // time stays unset.
                    if (j2 == -9223372036854775807L) {
                        long j3 = this.timeUs;
                        if (j3 != -9223372036854775807L) {
                            j2 = j3 + this.frameDurationUs;
                        } else {
                            j2 = -9223372036854775807L;
                        }
                    }
                    this.timeUs = j2;
                    this.gopSeen = false;
                    this.pendingTimeUs = -9223372036854775807L;
                    this.started = true;
                }
                this.pendingPicture = nalUnitType == 0;
            } else if (nalUnitType == 184) {
                // The GOP flag is passed as 1 when the open sample is queued.
                this.gopSeen = true;
            }
            // Scanning resumes after the 3-byte prefix.
            offset = startCode + 3;
        }
    }

    /**
     * With forceQueue, the open picture is queued with everything consumed since it began as its
     * size and 0 trailing bytes.
     */
    @Override
    public final void flush(boolean forceQueue) {
        TrackSink extractorOutput = this.output;
        UtilsKt.checkNotNullExpressionValue(extractorOutput);
        if (forceQueue) {
            TrackSink trackSampleWriter = this.output;
            boolean z = this.gopSeen;
            int kirSize = (int) (this.totalBytes - this.pictureStartOffset);
            trackSampleWriter.queueBuffer(this.timeUs, z ? 1 : 0, kirSize, 0, null);
        }
    }

    /**
     * Takes the id string and numeric id from the generator and asks the provider for a track of
     * type 2. The side reader then registers with the same generator.
     */
    @Override
    public final void init(TrackProvider extractorOutput, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.trackId = idGenerator.idString;
        idGenerator.checkIdGenerated();
        this.output = extractorOutput.track(idGenerator.lastId, 2);
        PayloadReader elementaryStreamReader = this.sideOutput;
        if (elementaryStreamReader != null) {
            elementaryStreamReader.init(extractorOutput, idGenerator);
        }
    }

    /**
     * Sets the time for the next picture that opens a sample; flags is ignored, and the value is
     * cleared once used.
     */
    @Override
    public final void setPendingTime(int flags, long timeUs) {
        this.pendingTimeUs = timeUs;
    }
}
