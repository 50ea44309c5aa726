package app.core;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.drm.DrmSessionManager;

/**
 * Immutable pair of a Format and a Task. Neither is checked for null. The Task is media3's
 * DrmSessionReference (the name MediaPipeline.createDecoder, the session manager's copy, returned it under).
 */
public final class ResultPair {
    public final Format first;
    public final DrmSessionManager.DrmSessionReference second;

    public ResultPair(Format first, DrmSessionManager.DrmSessionReference second) {
        this.first = first;
        this.second = second;
    }
}
