/*
 * Searches a seekable input for the byte position of a target time, narrowing a window between
 * known time and position bounds. seekTo must run first: it builds the current segment from the
 * timeline bounds and an interpolated guess. Each searchPosition call then probes guesses via the
 * source reader, tightening one bound per probe. The call returns 1 with the byte offset in the
 * stamp when the caller must reposition the input, and 0 when the input is already there.
 * Finishing clears the segment and releases the reader.
 */
package app.core;

public final class ChunkSeeker {
    /**
     * Byte width at or below which the search stops and settles on the window's lower position.
     */
    public final int minSearchWidth;
    public SeekSegment currentSegment;
    public final StreamSource3 sourceReader;
    public final SeekTimeline timeline;

    public ChunkSeeker(SeekPositionProvider provider, StreamSource3 sourceReader, long minOffset, long minTimeUs,
            long maxTimeUs, long minPosition, long maxPosition, int minSearchWidth) {
        this.sourceReader = sourceReader;
        this.minSearchWidth = minSearchWidth;
        this.timeline = new SeekTimeline(provider, minOffset, minTimeUs, maxTimeUs, minPosition, maxPosition);
    }

    public final int searchPosition(SeekableInput input, Stamp stamp) {
        while (true) {
            SeekSegment segment = currentSegment;
            // Fails if seekTo has not set a segment or the last search already finished.
            DrawableUtils.checkNotNull(segment);
            long minPosition = segment.minPosition;
            long maxPosition = segment.maxPosition;
            long searchPosition = segment.searchPosition;
            long minSearchWidth = this.minSearchWidth;
            StreamSource3 streamSource3 = sourceReader;
            
            // A narrow window ends the search at its lower bound.
            if (maxPosition - minPosition <= minSearchWidth) {
                currentSegment = null;
                streamSource3.release();
                return resolvePosition(input, minPosition, stamp);
            }
            long position = searchPosition - input.getPosition();
            // A guess behind the input or more than 256 KiB ahead is handed to the caller as a
            // reposition request. The segment is kept, so the next call continues from that
            // offset.
            if (position < 0 || position > 262144) {
                return resolvePosition(input, searchPosition, stamp);
            }
            input.skipFully((int) position);
            // Resetting the peek position makes the reader peek from the guessed position.
            input.resetPeekPosition();
            SeekTarget2 target = streamSource3.createSession(input, segment.startPosition);
            int resultCode = target.index;
            long timeUs = target.startPosition;
            long position2 = target.endPosition;
            
            if (resultCode == -3) {
                currentSegment = null;
                streamSource3.release();
                return resolvePosition(input, searchPosition, stamp);
            }
            if (resultCode == -2) {
                // Code -2 moves the lower bound up to the reported time and position, then
                // interpolates a new guess inside the smaller window.
                segment.minTimeUs = timeUs;
                segment.minPosition = position2;
                segment.searchPosition = SeekSegment.interpolatePosition(segment.startPosition, segment.minTimeUs,
                        segment.maxTimeUs, segment.minPosition, segment.maxPosition, segment.minOffset);
            } else if (resultCode != -1) {
                if (resultCode != 0) {
                    throw new IllegalStateException("Invalid case");
                }
                // Code 0 is a hit: the input skips ahead to the reported position when it is
                // within 256 KiB. Otherwise the caller is asked to seek there.
                long skip = position2 - input.getPosition();
                if (skip >= 0 && skip <= 262144) {
                    input.skipFully((int) skip);
                }
                currentSegment = null;
                streamSource3.release();
                return resolvePosition(input, position2, stamp);
            } else {
                // Code -1 moves the upper bound down and interpolates a new guess.
                segment.maxTimeUs = timeUs;
                segment.maxPosition = position2;
                segment.searchPosition = SeekSegment.interpolatePosition(segment.startPosition, segment.minTimeUs,
                        segment.maxTimeUs, segment.minPosition, segment.maxPosition, segment.minOffset);
            }
        }
    }

    /**
     * Returns 0 when the input is already at the position. Otherwise it writes the position into
     * the stamp and returns 1.
     */
    public static int resolvePosition(SeekableInput input, long position, Stamp stamp) {
        if (position == input.getPosition()) {
            return 0;
        }
        stamp.timestamp = position;
        return 1;
    }

    public final void seekTo(long timeUs) {
        SeekSegment segment = currentSegment;
        // Seeking again to the same time keeps the current segment and its narrowed bounds.
        if (segment != null && segment.targetTimeUs == timeUs) {
            return;
        }
        SeekTimeline tl = this.timeline;
        SeekSegment newSegment = new SeekSegment(timeUs, tl.provider.adjustPositionUs(timeUs), tl.minOffset,
                tl.minTimeUs, tl.maxTimeUs, tl.minPosition);
        newSegment.maxPosition = tl.maxPosition;
        newSegment.searchPosition = SeekSegment.interpolatePosition(newSegment.startPosition, newSegment.minTimeUs,
                newSegment.maxTimeUs, newSegment.minPosition, newSegment.maxPosition, newSegment.minOffset);
        currentSegment = newSegment;
    }
    
    /**
     * Reads four bytes from offset as a big-endian int. Example: 00 00 01 02 gives 258; a first
     * byte of 0x80 or more makes the result negative.
     */
    public static int readBigEndianInt(int offset, byte[] bytes) {
        return ((bytes[offset] & 0xFF) << 24) 
             | ((bytes[offset + 1] & 0xFF) << 16) 
             | ((bytes[offset + 2] & 0xFF) << 8) 
             | (bytes[offset + 3] & 0xFF);
    }
}
