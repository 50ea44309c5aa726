package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

/**
 * One track the track selector may pick: the renderer it would go to, its group and index there,
 * and its format. getSupportLevel is how well it can be selected (0 not at all); tracks that are
 * compatible with each other can be switched between adaptively.
 */
public abstract class TrackCandidate2 {
    public final int rendererIndex;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final Format format;

    public TrackCandidate2(int rendererIndex, TrackGroup trackGroup, int trackIndex) {
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.format = trackGroup.getFormat(trackIndex);
    }

    public abstract int getSupportLevel();

    public abstract boolean isCompatibleWith(TrackCandidate2 other);
}
