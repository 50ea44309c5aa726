/*
 * Wraps another TrackSourceBase so that its playback is confined between startPositionUs and
 * endPositionUs. Most calls pass straight to the wrapped source. Positions, durations and seek
 * tolerances going in or coming back are checked or trimmed against the clip bounds. The class
 * also sits between the wrapped source and the caller's EventSink, re-sending readiness and events
 * with itself as the source. Between the caller's sample streams and the source's, it wraps each
 * stream in a GatedSampleStream. continueLoading must run before the source reports back, since
 * that is where the caller's sink is stored.
 */
package app.core;

import androidx.media3.common.Format;

import androidx.media3.exoplayer.source.ClippingMediaSource.IllegalClippingException;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.exoplayer.LoadingInfo;

import java.util.ArrayList;

public final class ClippingPeriod implements TrackSourceBase, EventSink {
    /**
     * Null until continueLoading runs; onSourceReady and onEvent dereference it without a check.
     */
    public EventSink callback;
    /**
     * Once set, discardBuffer throws it instead of delegating, and onSourceReady stops forwarding
     * readiness.
     */
    public IllegalClippingException pendingError;
    public final TrackSourceBase source;
    /**
     * Index-aligned with the stage array last passed to selectTracks; an entry is null where that
     * slot has no stream.
     */
    public GatedSampleStream[] sampleStreams;
    /**
     * The value one above Long.MIN_VALUE marks that no initial position is pending;
     * hasInitialPosition tests for it.
     */
    public long initialPositionUs;
    public long startPositionUs;
    /**
     * Long.MIN_VALUE here means the clip has no end bound, and every range check below allows for
     * that.
     */
    public long endPositionUs;

    public ClippingPeriod(TrackSourceBase trackSourceBase, boolean clipInitialSampleQueue, long startPositionUs, 
                          long endPositionUs) {
        source = trackSourceBase;
        sampleStreams = new GatedSampleStream[0];
        // With clipInitialSampleQueue false, no initial position is pending from the start.
        initialPositionUs = clipInitialSampleQueue ? startPositionUs : -9223372036854775807L;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
    }

    @Override
    public final void setPosition(long positionUs) {
        source.setPosition(positionUs);
    }

    @Override
    public final void prepareAt(long positionUs) {
        source.prepareAt(positionUs);
    }

    @Override
    public final void continueLoading(EventSink sink, long positionUs) {
        callback = sink;
        source.continueLoading(this, positionUs);
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return source.getTrackGroups();
    }

    @Override
    public final long getNextLoadPositionUs() {
        // A pending initial position is used once: it is cleared first so the recursive call takes
        // the source path below. Example: with initial 2000000 and the source returning 2500000,
        // the result is 2500000; if the source returns the unset value, 2000000 is returned
        // instead. Either way, later calls go straight to the source.
        if (hasInitialPosition()) {
            long localInitial = initialPositionUs;
            initialPositionUs = -9223372036854775807L;
            long baseNext = getNextLoadPositionUs();
            return (baseNext != -9223372036854775807L) ? baseNext : localInitial;
        }
        long next = source.getNextLoadPositionUs();
        if (next == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        // Any known position must lie inside the clip, or the check fails.
        Assertions.checkState(next >= startPositionUs);
        long end = endPositionUs;
        Assertions.checkState(end == Long.MIN_VALUE || next <= end);
        return next;
    }

    @Override
    public final long getDuration() {
        long duration = source.getDuration();
        // Long.MIN_VALUE comes back both when the source reports it and when the source's value
        // reaches the end bound, e.g. end 5000000 with 5200000 from the source.
        return (duration == Long.MIN_VALUE || (endPositionUs != Long.MIN_VALUE && duration >= endPositionUs)) ? Long.MIN_VALUE : duration;
    }

    @Override
    public final long seekToUs(long positionUs, RangeOffset rangeOffset) {
        // A seek to the clip start is answered without asking the source.
        if (positionUs == startPositionUs) return startPositionUs;
        long minPos = startPositionUs;
        // Tolerances are trimmed so the seek cannot leave the clip. Example: with start 1000, end
        // 5000 and position 3000, tolerances of 5000 and 5000 become 2000 and 2000. With no end
        // bound, the after-tolerance is only kept at zero or above.
        long startOffset = Util.clamp(rangeOffset.minDelta, 0L, positionUs - minPos);
        long maxPos = rangeOffset.maxDelta;
        long limitEnd = endPositionUs;
        long endOffset = Util.clamp(maxPos, 0L, limitEnd == Long.MIN_VALUE ? Long.MAX_VALUE : limitEnd - positionUs);
        // The caller's object is passed on unchanged when neither side needed trimming.
        RangeOffset adjustedOffset = (startOffset == rangeOffset.minDelta && endOffset == rangeOffset.maxDelta) ? 
            rangeOffset : new RangeOffset(startOffset, endOffset);
        return source.seekToUs(positionUs, adjustedOffset);
    }

    @Override
    public final long getPosition() {
        long position = source.getPosition();
        return (position == Long.MIN_VALUE || (endPositionUs != Long.MIN_VALUE && position >= endPositionUs)) ? Long.MIN_VALUE : position;
    }

    @Override
    public final long reevaluateBuffer(long timeMs) {
        // Drops any pending initial position and lets every gated stream send end of stream again
        // before delegating.
        initialPositionUs = -9223372036854775807L;
        for (GatedSampleStream stream : sampleStreams) {
            if (stream != null) stream.endOfStreamSent = false;
        }
        long result = source.reevaluateBuffer(timeMs);
        // The source may echo the input or return a position inside the clip; anything else fails
        // the check.
        Assertions.checkState(result == timeMs || (result >= startPositionUs && (endPositionUs == Long.MIN_VALUE || result <= endPositionUs)));
        return result;
    }

    @Override
    public final boolean offer(LoadingInfo info) {
        return source.offer(info);
    }

    @Override
    public final boolean isReady() {
        return source.isReady();
    }

    @Override
    public final void discardBuffer() {
        // IllegalClippingException is checked, so rethrow lets it pass through a method that does
        // not declare it.
        try {
            IllegalClippingException error = pendingError;
            if (error == null) {
                source.discardBuffer();
            } else {
                throw error;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onSourceReady(TrackSourceBase trackSourceBase) {
        if (pendingError != null) return;
        EventSink sink = callback;
        sink.onSourceReady(this);
    }

    @Override
    public final void onEvent(Playback playback) {
        TrackSourceBase trackSourceBase = (TrackSourceBase) playback;
        EventSink eventListener = callback;
        eventListener.onEvent(this);
    }

    @Override
    public final long selectTracks(TrackRenderer[] renderers, boolean[] streamResetFlags, MediaStage[] mediaStageHolders, 
                        boolean[] outputBufferArrayHolder, long seekBeyondEndSpringPosition) {
        // Each incoming stage is a GatedSampleStream or null. The source gets the unwrapped
        // delegates in a fresh array, and the caller's array is rewritten only at the end.
        sampleStreams = new GatedSampleStream[mediaStageHolders.length];
        MediaStage[] stageHolders = new MediaStage[mediaStageHolders.length];
        for (int i = 0; i < mediaStageHolders.length; ++i) {
            GatedSampleStream gated = (GatedSampleStream) mediaStageHolders[i];
            sampleStreams[i] = gated;
            stageHolders[i] = gated != null ? gated.delegate : null;
        }
        long selected = source.selectTracks(renderers, streamResetFlags, stageHolders, outputBufferArrayHolder, 
                seekBeyondEndSpringPosition);
        
        boolean isGapless = hasInitialPosition();
        long targetPos = -9223372036854775807L;
        // Only a pending initial position, with a selection at a nonzero clip start, can stay
        // pending; every other path leaves targetPos unset and clears it below.
        if (isGapless && seekBeyondEndSpringPosition == startPositionUs && startPositionUs != 0L) {
            // The position is kept as soon as one selected format falls outside the listed audio types.
            for (TrackRenderer renderer : renderers) {
                if (renderer == null) continue;
                Format format = renderer.getLastFormat();
                String mime = format.sampleMimeType;
                String codecs = format.codecs;
                ArrayList list = MediaUtil.codecList;
                if (mime != null) {
                    switch (mime) {
                        case "audio/mp4a-latm": {
                            // For this type, missing codecs, an unparsed profile, or resolved
                            // flags of 0 or 16 all count as outside the list; any other flag value
                            // counts as listed and the loop moves on.
                            if (codecs == null) break;
                            LayoutSnapshot info = MediaUtil.parseCodecProfile(codecs);
                            if (info == null) break;
                            int flags = info.resolveFlags();
                            if (flags != 0 && flags != 16) continue;
                            break;
                        }
                        case "audio/raw":
                        case "audio/ac3":
                        case "audio/eac3":
                        case "audio/eac3-joc":
                        case "audio/g711-mlaw":
                        case "audio/g711-alaw":
                        case "audio/mpeg":
                        case "audio/mpeg-L1":
                        case "audio/mpeg-L2":
                        case "audio/flac": {
                            continue;
                        }
                        default: {
                            break;
                        }
                    }
                }
                // Reached for a null MIME type, the default case and the AAC-LATM exits above; the
                // pending position becomes the selected position, not the old initial one.
                targetPos = selected;
                break;
            }
        }
        initialPositionUs = targetPos;
        
        boolean isValid = false;
        // The result must equal the requested position or lie inside the clip.
        if (selected == seekBeyondEndSpringPosition || (selected >= startPositionUs && 
                (endPositionUs == Long.MIN_VALUE || selected <= endPositionUs))) {
            isValid = true;
        }
        Assertions.checkState(isValid);
        
        // Rewraps the source's chosen streams: a cleared slot becomes null, an unchanged delegate
        // keeps its existing wrapper, and a new delegate gets a new GatedSampleStream bound to
        // this clip. The wrappers are then written back into the caller's array.
        for (int i = 0; i < mediaStageHolders.length; i++) {
            if (stageHolders[i] == null) {
                sampleStreams[i] = null;
            } else if (sampleStreams[i] == null || sampleStreams[i].delegate != stageHolders[i]) {
                sampleStreams[i] = new GatedSampleStream(this, stageHolders[i]);
            }
            mediaStageHolders[i] = sampleStreams[i];
        }
        return selected;
    }

    public final boolean hasInitialPosition() {
        return initialPositionUs != -9223372036854775807L;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
