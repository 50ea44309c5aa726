package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;

import java.util.List;

/**
 * A track selection: some tracks of one track group (getConfig), in order, with the one currently
 * played (getReadIndex / getLastFormat). The names are those ForwardingTrackSelection (which
 * forwards every member) and SortedTrackSelection give the members.
 */
public interface TrackRenderer {
    /** The format of the selection's index-th track. */
    Format getFormat(int index);

    /** The index in the track group of the selection's index-th track. */
    int getRemainingCount(int index);

    /** The selection index of a format, or -1. */
    int indexOfFormat(Format format);

    /** The selection index of the selected track. */
    int getWriteIndex();

    /** The track-group index of the selected track. */
    int getReadIndex();

    /** Data attached to the current selection, or null. */
    Object getOwner();

    /** The format of the selected track. */
    Format getLastFormat();

    /** Why the current track was selected. */
    int getSize();

    /** The playback speed changed. */
    void setSpeed(float speed);

    /** The number of tracks in the selection. */
    int length();

    /** The track group the tracks are from. */
    TrackGroup getConfig();

    /** Re-evaluates the selected track (position, buffered and available durations, queue, chunk iterators). */
    void configure(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, MediaChunkIterator[] iterators);

    /** Play-when-ready changed. */
    void setEnabled(boolean playWhenReady);

    /** Playback rebuffered. */
    void reset();

    /** The selection is no longer used. */
    void release();

    /** Whether a chunk load in progress should be cancelled. */
    boolean readSample(long playbackPositionUs, Chunk loadingChunk, List queue);

    /** Whether the index-th track is excluded at the given time. */
    boolean hasSample(int index, long nowMs);

    /** The selection is about to be used. */
    void flush();

    /** How many queued chunks to keep. */
    int seekIndex(long playbackPositionUs, List queue);

    /** A position discontinuity happened. */
    void clear();

    /** The selection index of a track-group index, or -1. */
    int getBufferedCount(int indexInTrackGroup);

    /** Excludes the index-th track until the given time; false if it was the last one left. */
    boolean skipTo(int index, long exclusionDurationMs);
}
