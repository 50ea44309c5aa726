/*
 * Pairs a media3 TrackGroup with the int array kept in tracks; the type argument is not stored.
 */
package app.core;

import androidx.media3.common.TrackGroup;

public final class TrackDefinition {
    public final TrackGroup trackGroup;
    public final int[] tracks;

    public TrackDefinition(int type, TrackGroup track, int[] timestampMs) {
        // An empty array is logged as an error but is still stored.
        if (timestampMs.length == 0) {
            CommonUtils.logErrorWithThrowable("ETSDefinition", "Empty tracks are not allowed", new IllegalArgumentException());
        }
        this.trackGroup = track;
        this.tracks = timestampMs;
    }
}
