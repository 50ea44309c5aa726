/*
 * Immutable value holding the outcome of a quality or codec switch: stream info, page, a flag for
 * whether quality changed, and an optional dub audio track. equals and hashCode use all four
 * fields, and toString prints them under the labels playUrl, codec, changedQuality and aiDubTrack.
 */
package app.core;

/**
 * Result of a quality/codec switch attempt.
 */
public final class AdaptiveSwitchResult {
    public final StreamInfo qn;
    public final Page codec;
    public final boolean fnval;
    public final DubAudioTrack urls;

    public AdaptiveSwitchResult(
            StreamInfo qn,
            Page codec,
            boolean fnval,
            DubAudioTrack urls
    ) {
        this.qn = qn;
        this.codec = codec;
        this.fnval = fnval;
        this.urls = urls;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdaptiveSwitchResult)) {
            return false;
        }
        AdaptiveSwitchResult other = (AdaptiveSwitchResult) o;
        if (!UtilsKt.areEqual(qn, other.qn)) {
            return false;
        }
        // codec is compared by reference, not through areEqual, so two distinct Page instances
        // count as different here.
        if (codec != other.codec) {
            return false;
        }
        if (fnval != other.fnval) {
            return false;
        }
        if (!UtilsKt.areEqual(urls, other.urls)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = qn.hashCode() * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int hash1 = ((codec.hashCode() + hash) * 31 + (fnval ? 1231 : 1237)) * 31;
        DubAudioTrack track = this.urls;
        // urls may be null, and then it adds 0 to the hash.
        return hash1 + (track == null ? 0 : track.hashCode());
    }

    @Override
    public final String toString() {
        return "AdaptiveSwitchResult(playUrl=" + qn + ", codec=" + codec + ", changedQuality=" + fnval
                + ", aiDubTrack=" + urls + ")";
    }
}
