package app.core;

import androidx.media3.common.TrackGroup;

/**
 * Builds the track candidates of one track group for the track selector (TrackSelector.selectTracks):
 * one candidate per track, each scored against the selection parameters and its format support.
 */
public interface CandidateFactory {
    /**
     * Returns one candidate per track of trackGroup, in track order; formatSupport holds the
     * renderer's support level of each track.
     */
    ImmutableObjectArray createCandidates(int rendererIndex, TrackGroup trackGroup, int[] formatSupport);
}
