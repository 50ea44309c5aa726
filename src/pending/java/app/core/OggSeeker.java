/*
 * Finds the total granule count of an Ogg stream and serves seeks by returning byte positions for
 * the caller to move the input to. readAt is a state machine driven by seekState: 0 jumps near the
 * end, 1 reads through to the last page for the final granule, 2 bisects toward targetGranule, 3
 * skips forward to the exact page, and 4 is idle. seekTo resets the search bounds and enters state
 * 2, and getTimeline offers a seek map only once totalSamples is non-zero. Each readAt call
 * returns a position to seek to, -1 when no move is needed, or a negative value that encodes the
 * granule found.
 */
package app.core;

import androidx.media3.extractor.SeekMap;

import java.io.EOFException;
import java.io.IOException;

public final class OggSeeker implements StreamSource4 {
    public final long endPosition;
    /**
     * The input position at the first readAt call, returned after the length scan so that reading
     * resumes where it started.
     */
    public long firstPosition;
    /**
     * Together with the other lower and upper fields, this brackets the search as byte positions
     * and granules on either side of the target.
     */
    public long lowerGranule;
    public long lowerPosition;
    public final OggPageReader pageReader;
    /**
     * Holds 0 to 4 as used in readAt; any other value makes readAt throw.
     */
    public int seekState;
    public final StreamSource2 source;
    public final long startPosition;
    public long targetGranule;
    public long totalSamples;
    public long upperGranule;
    public long upperPosition;

    public OggSeeker(StreamSource2 source, long startPosition, long endPosition, long firstPayloadPageSize, long firstPayloadPageGranulePosition, boolean firstPayloadPageIsLastPage) {
        Assertions.checkArgument(startPosition >= 0 && endPosition > startPosition);
        this.source = source;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // When the first payload page spans the whole range or is marked last, its granule is
        // already the total, so no scan is needed and the state goes straight to 4.
        if (firstPayloadPageSize == endPosition - startPosition || firstPayloadPageIsLastPage) {
            this.totalSamples = firstPayloadPageGranulePosition;
            this.seekState = 4;
        } else {
            this.seekState = 0;
        }
        this.pageReader = new OggPageReader();
    }

    @Override
    public long readAt(SeekableInput input) throws IOException {
        int i = this.seekState;
        long j = this.endPosition;
        OggPageReader oggPageReader = this.pageReader;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            throw new IllegalStateException();
                        }
                        return -1L;
                    }
                } else {
                    // Bisect between the lower and upper bounds towards the target granule
                    long j2;
                    // Bounds that have met mean the bracket is used up, so bisection ends and
                    // forward skipping begins.
                    if (this.lowerPosition == this.upperPosition) {
                        j2 = -1L;
                    } else {
                        long pagePosition = input.getPosition();
                        // With no page before the upper bound, the search falls back to
                        // lowerPosition, unless the input is already there, which means the range
                        // holds no page.
                        if (!oggPageReader.findPageHeader(input, this.upperPosition)) {
                            j2 = this.lowerPosition;
                            if (j2 == pagePosition) {
                                throw new IOException("No ogg page can be found.");
                            }
                        } else {
                            oggPageReader.populate(input, false);
                            input.resetPeekPosition();
                            long granuleDistance = this.targetGranule - oggPageReader.granulePosition;
                            int pageSize = oggPageReader.headerSize + oggPageReader.payloadSize;
                            // A page up to 72000 granules before the target is close enough, so
                            // the rest is done by skipping forward.
                            if (0 <= granuleDistance && granuleDistance < 72000) {
                                j2 = -1L;
                            } else {
                                if (granuleDistance < 0) {
                                    this.upperPosition = pagePosition;
                                    this.upperGranule = oggPageReader.granulePosition;
                                } else {
                                    this.lowerPosition = input.getPosition() + pageSize;
                                    this.lowerGranule = oggPageReader.granulePosition;
                                }
                                long j3 = this.upperPosition;
                                long j4 = this.lowerPosition;
                                // Once the bracket is under 100000 bytes, the search jumps
                                // straight to the lower bound and the next call reads forward from
                                // there.
                                if (j3 - j4 < 100000) {
                                    this.upperPosition = j4;
                                    j2 = j4;
                                } else {
                                    // Otherwise it interpolates linearly, backing off one page, or
                                    // two when at or past the target, and clamps into [lower,
                                    // upper-1]; for example, a 1,000,000-byte bracket over 100,000
                                    // granules with a distance of 10,000 moves about 100,000 bytes
                                    // past that point.
                                    long offset = pageSize * (granuleDistance <= 0 ? 2L : 1L);
                                    long position = input.getPosition() - offset;
                                    long j5 = this.upperPosition;
                                    long j6 = this.lowerPosition;
                                    j2 = MathHelpers.clamp((((j5 - j6) * granuleDistance) / (this.upperGranule - this.lowerGranule)) + position, j6, j5 - 1);
                                }
                            }
                        }
                    }
                    if (j2 != -1L) {
                        return j2;
                    }
                    this.seekState = 3;
                }
                // Skip pages forward until the one that passes the target granule
                while (true) {
                    // Pages are read until one passes the target, and each page skipped before it
                    // raises the lower bound.
                    oggPageReader.findPageHeader(input, -1L);
                    oggPageReader.populate(input, false);
                    if (oggPageReader.granulePosition > this.targetGranule) {
                        input.resetPeekPosition();
                        this.seekState = 4;
                        // Encodes lowerGranule as a value below -1, which keeps it apart from -1
                        // and from byte positions whenever lowerGranule is not negative.
                        return -(this.lowerGranule + 2);
                    }
                    input.skipFully(oggPageReader.headerSize + oggPageReader.payloadSize);
                    this.lowerPosition = input.getPosition();
                    this.lowerGranule = oggPageReader.granulePosition;
                }
            }
        } else {
            // The first call records the position and asks to jump to 65307 bytes before the end,
            // unless that point is not beyond the current position, in which case the scan starts
            // from here.
            long position = this.firstPosition = input.getPosition();
            this.seekState = 1;
            long searchLimit = j - 65307;
            if (searchLimit > position) {
                return searchLimit;
            }
        }
        // Read up to the last page to learn the total granule count
        oggPageReader.type = 0;
        oggPageReader.granulePosition = 0L;
        oggPageReader.segmentCount = 0;
        oggPageReader.headerSize = 0;
        oggPageReader.payloadSize = 0;
        if (!oggPageReader.findPageHeader(input, -1L)) {
            throw new EOFException();
        }
        oggPageReader.populate(input, false);
        input.skipFully(oggPageReader.headerSize + oggPageReader.payloadSize);
        long lastGranule = oggPageReader.granulePosition;
        // Stops at a page flagged as end of stream (bit 4), at endPosition, at a page that cannot
        // be read, or at a truncated final page, keeping the last complete granule.
        while ((oggPageReader.type & 4) != 4 && oggPageReader.findPageHeader(input, -1L) && input.getPosition() < j && oggPageReader.populate(input, true)) {
            int pageSize2 = oggPageReader.headerSize + oggPageReader.payloadSize;
            try {
                input.skipFully(pageSize2);
            } catch (EOFException e2) {
                break;
            }
            lastGranule = oggPageReader.granulePosition;
        }
        this.totalSamples = lastGranule;
        this.seekState = 4;
        return this.firstPosition;
    }

    @Override
    public SeekMap getTimeline() {
        // A total of zero gives no timeline, so seeking is not offered.
        if (this.totalSamples != 0) {
            return new SeekMapImpl(this);
        }
        return null;
    }

    @Override
    public void seekTo(long timeUs) {
        // Clamps the target into [0, totalSamples-1] and resets the bracket to the whole stream,
        // with granules 0 and totalSamples.
        long clamp = MathHelpers.clamp(timeUs, 0L, this.totalSamples - 1);
        this.targetGranule = clamp;
        this.seekState = 2;
        this.upperPosition = this.endPosition;
        this.lowerPosition = this.startPosition;
        this.lowerGranule = 0L;
        this.upperGranule = this.totalSamples;
    }
}
