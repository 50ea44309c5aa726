/*
 * Track selection driven by a PinnedTrackSelector: getWriteIndex picks the track the selector
 * pins, configure does no adaptation, and seekIndex trims the queue only after a format change.
 * release clears the selector's pinnedSelection only when it still refers to this instance.
 */
package app.core;

import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;

import androidx.media3.exoplayer.source.chunk.MediaChunk;

import androidx.media3.common.TrackGroup;

import java.util.List;

public final class PreferredTrackSelection extends SortedTrackSelection {
    public final PinnedTrackSelector controller;

    public PreferredTrackSelection(TrackGroup group, int[] tracks, PinnedTrackSelector controller) {
        super(group, tracks);
        UtilsKt.checkParameterIsNotNull("group", group);
        UtilsKt.checkParameterIsNotNull("tracks", tracks);
        this.controller = controller;
    }

    @Override
    public final void release() {
        PinnedTrackSelector selector = controller;
        selector.getClass();
        if (selector.pinnedSelection == this) {
            selector.pinnedSelection = null;
        }
    }

    @Override
    public final int getSize() {
        return 2;
    }

    @Override
    public final int getWriteIndex() {
        // pinnedIndex is matched as text against each format id, so 80 matches id "80"; zero or a
        // negative value skips both lookups and picks 0.
        int index = controller.pinnedIndex;
        if (index > 0) {
            String id = String.valueOf(index);
            int i = 0;
            while (true) {
                if (i >= trackCount) {
                    break;
                }
                if (UtilsKt.areEqual(formats[i].id, id)) {
                    return i;
                }
                i++;
            }
            int pinnedId = controller.pinnedId;
            if (pinnedId > 0) {
                // The pid fallback scans from the last track down, so the highest matching index
                // wins, and with no match track 0 is used.
                for (int i2 = trackCount - 1; -1 < i2; i2--) {
                    if (formats[i2].pid == pinnedId) {
                        return i2;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final Object getOwner() {
        return null;
    }

    @Override
    public final void configure(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, MediaChunkIterator[] mediaChunks) {
        UtilsKt.checkParameterIsNotNull("queue", queue);
    }

    @Override
    public final int seekIndex(long playbackPositionUs, List queue) {
        UtilsKt.checkParameterIsNotNull("queue", queue);
        // An empty queue gives 0.
        if (queue.isEmpty()) {
            return 0;
        }
        // If the newest chunk already has the format getLastFormat returns, the whole queue is
        // kept.
        if (UtilsKt.areEqual(((MediaChunk) queue.get(queue.size() - 1)).trackFormat, getLastFormat())) {
            return queue.size();
        }
        int size = queue.size();
        for (int i = 0; i < size; i++) {
            // Otherwise the result is the index of the first chunk starting at least one second
            // past playback. For example, at 5 s with chunks at 4, 5.5 and 6.2 s, it returns 2.
            if (((MediaChunk) queue.get(i)).startTimeUs - playbackPositionUs >= 1000000) {
                return i;
            }
        }
        return queue.size();
    }
}
