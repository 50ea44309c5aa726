/*
 * Immutable result of an AI dubbing request: the request URL, the list of available tracks and the
 * chosen track, with equals, hashCode and toString over all three.
 */
package app.core;

import java.util.ArrayList;

public final class AiDubResult {
    public final String requestUrl;
    /**
     * Needs to be non-null, since equals and hashCode call methods on it directly.
     */
    public final ArrayList tracks;
    /**
     * May be null; equals accepts null here and hashCode counts it as 0.
     */
    public final DubAudioTrack selectedTrack;

    public AiDubResult(String str, ArrayList arrayList, DubAudioTrack dubAudioTrack) {
        UtilsKt.checkParameterIsNotNull("requestUrl", str);
        this.requestUrl = str;
        this.tracks = arrayList;
        this.selectedTrack = dubAudioTrack;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AiDubResult) {
                AiDubResult aiDubResult = (AiDubResult) obj;
                if (UtilsKt.areEqual(this.requestUrl, aiDubResult.requestUrl) && this.tracks.equals(aiDubResult.tracks) && UtilsKt.areEqual(this.selectedTrack, aiDubResult.selectedTrack)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines fields as ((requestUrl * 31) + tracks) * 31 + selectedTrack; for example,
        // hashes 2 and 5 with a null track give (62 + 5) * 31 + 0 = 2077.
        int hashCode = (this.tracks.hashCode() + (this.requestUrl.hashCode() * 31)) * 31;
        DubAudioTrack dubAudioTrack = this.selectedTrack;
        return hashCode + (dubAudioTrack == null ? 0 : dubAudioTrack.hashCode());
    }

    public final String toString() {
        return "AiDubResult(requestUrl=" + this.requestUrl + ", tracks=" + this.tracks + ", selectedTrack=" + this.selectedTrack + ")";
    }
}
