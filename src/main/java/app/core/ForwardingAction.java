/*
 * Adapts one payload object to many callback interfaces, so a single small object can serve as a
 * listener event, buffer callback, track-candidate factory, codec matcher, seek mapper or key
 * interceptor. The kind code only steers accept and dispatch, where listener kinds call a fixed
 * media3 or playback listener method with the payload. The other interface methods ignore kind and
 * act on payload alone, so the payload must have the type that the called method casts to. The
 * three TrackSnapshot constructors fix kinds 1–3 and keep just one of their arguments.
 */
package app.core;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.text.Cue;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.extractor.FlacStreamMetadata;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ForwardingAction implements ResultCallback5, Consumer, CandidateFactory, SeekPositionProvider, Mapper2, ObjectToInt, TagMatcher, MarkerInterface, BaseGridView.OnKeyInterceptListener {
    /**
     * Read only by dispatch and accept; every other method depends on the payload's type alone.
     */
    public final int kind;
    public final Object payload;

    public ForwardingAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The listener events (kinds 1-3 and 6-12): ListenerSet hands each listener to accept, which
     * passes it here. Kinds 1-3 are analytics events; 6-12 are the player listener's (media3
     * Player.Listener) events with the value in payload, kind 10 reading the metadata of the player
     * in payload.
     */
    public final void dispatch(Object obj) {
        // Kind 12, and any kind not listed here, falls to the default and is treated as a cue
        // list.
        switch (this.kind) {
            case 1:
                ((PlaybackEventListener) obj).onLoadCanceled((TrackSnapshot) this.payload);
                return;
            case 2:
                ((PlaybackEventListener) obj).onSourceInfo((SourceInfo) this.payload);
                return;
            case 3:
                ((PlaybackEventListener) obj).onMediaPeriodReleased((LoadData) this.payload);
                return;
            case 6:
                ((Player.Listener) obj).onMediaMetadataChanged((MediaMetadata) this.payload);
                return;
            case 7:
                ((Player.Listener) obj).onAudioAttributesChanged((AudioAttributes) this.payload);
                return;
            case 8:
                ((Player.Listener) obj).onTrackSelectionParametersChanged((TrackSelectionParameters) this.payload);
                return;
            case 9:
                ((Player.Listener) obj).onPlaybackParametersChanged((PlaybackParameters) this.payload);
                return;
            case 10:
                ((Player.Listener) obj).onMediaMetadataChanged(((Player) this.payload).getMediaMetadata());
                return;
            case 11:
                ((Player.Listener) obj).onMetadata((Metadata) this.payload);
                return;
            default:
                ((Player.Listener) obj).onCues((List<Cue>) this.payload);
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        // Listener kinds go through dispatch and kind 18 collects subtitle chunks. Every other
        // kind forwards the cues to the TagMatcher in payload.
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                dispatch(obj);
                return;
            case 18:
                ChunkCollector chunkCollector = (ChunkCollector) this.payload;
                TimedCues cues = (TimedCues) obj;
                // Kind 18: the cue text is encoded together with its end time, and the chunk is
                // keyed by its start time.
                TimedChunk chunkItem = new TimedChunk(cues.startTime, SubtitleCodecFactory.encode(cues.text, cues.endTime));
                // Every chunk is stored, even one that is not emitted.
                chunkCollector.chunks.add(chunkItem);
                long j = chunkCollector.startTimeLimit;
                // -9223372036854775807 is media3's C.TIME_UNSET, meaning no limit, so every chunk
                // is emitted. With a limit of 5,000,000, a chunk starting at 4,000,000 is kept but
                // not emitted.
                if (j == -9223372036854775807L || cues.startTime >= j) {
                    chunkCollector.emit(chunkItem);
                    return;
                }
                return;
            default:
                // The cues go on to the consumer in payload.
                ((TagMatcher) this.payload).accept((TimedCues) obj);
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        UriResolver formatSource = (UriResolver) this.payload;
        Format trackFormat = (Format) obj;
        // getClass makes a null payload throw; the format is then returned unchanged.
        formatSource.getClass();
        return trackFormat;
    }

    @Override
    public final void onResult(SkippableBuffer skippableBuffer) {
        BufferQueueBase bufferQueueBase = (BufferQueueBase) this.payload;
        ReleasableWrapper outputBuffer = (ReleasableWrapper) skippableBuffer;
        // The buffer is cleared before it rejoins the available pool, so a later user gets it
        // empty.
        outputBuffer.clear();
        bufferQueueBase.availableOutputBuffers.add(outputBuffer);
    }

    @Override
    public final ImmutableObjectArray createCandidates(int i, TrackGroup trackGroup, final int[] supportMap) {
        final ConfigOptions useAiValue = (ConfigOptions) this.payload;
        ReadOnlyListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        // Builds one VideoTrackCandidate per track in the group, in track order. Each candidate
        // carries the renderer index i, the shared options and that track's support flags.
        ActionDispatcher.checkNonnegative("initialCapacity", 4);
        Object[] objArr = new Object[4];
        int index = 0;
        int count = 0;
        while (true) {
            int length = trackGroup.length;
            if (index >= length) {
                return ImmutableList.construct(count, objArr);
            }
            // supportMap needs at least trackGroup.length entries, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            final VideoTrackCandidate candidate = new VideoTrackCandidate(i, trackGroup, index, useAiValue, supportMap[index]);
            int newCount = count + 1;
            // The array starts at 4 slots and grows through calculateNewCapacity only when full. A
            // group of 6 tracks grows it once, at the fifth candidate. construct then uses just
            // the first count slots.
            if (objArr.length < newCount) {
                objArr = Arrays.copyOf(objArr, ArrayBuilder2.calculateNewCapacity(objArr.length, newCount));
            }
            objArr[count] = candidate;
            index++;
            count = newCount;
        }
    }

    @Override
    public final int toIndex(Object obj) {
        Format format = (Format) this.payload;
        MediaCodecInfo section = (MediaCodecInfo) obj;
        String str = section.mimeType;
        // Scores 1 only when the codec's MIME type matches the format's sample MIME type or its
        // alternative codec MIME type and the codec supports the format; otherwise it scores 0.
        if (!str.equals(format.sampleMimeType) && !str.equals(MediaCodecUtil.getAlternativeCodecMimeType(format))) {
            return 0;
        }
        return section.isFormatFunctionallySupported(format) ? 1 : 0;
    }

    @Override
    public final long adjustPositionUs(long j) {
        FlacStreamMetadata seekAdjuster = (FlacStreamMetadata) this.payload;
        // Converts microseconds to a FLAC sample index clamped to [0, totalSamples - 1]. At 44100
        // Hz, 2,000,000 µs gives 88200. A position past the end maps to the last sample.
        return androidx.media3.common.util.Util.constrainValue((j * seekAdjuster.sampleRate) / 1000000L, 0L, seekAdjuster.totalSamples - 1L);
    }

    /**
     * Kind 1 keeps only the snapshot; the long is dropped.
     */
    public ForwardingAction(TrackSnapshot trackSnapshot, long j) {
        this.kind = 1;
        this.payload = trackSnapshot;
    }

    /**
     * Kind 3 keeps only loadData, and every other argument is dropped.
     */
    public ForwardingAction(TrackSnapshot trackSnapshot, LoadEventInfo loadInfo, LoadData loadData, IOException iOException, boolean z) {
        this.kind = 3;
        this.payload = loadData;
    }

    public ForwardingAction(TrackSnapshot trackSnapshot, SourceInfo sourceInfo) {
        this.kind = 2;
        this.payload = sourceInfo;
    }

    /**
     * Kind 20: the D-pad edge handling of the ScreenGridView in payload.
     */
    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return ((ScreenGridView) this.payload).interceptKey(event);
    }
}
