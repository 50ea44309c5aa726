/*
 * Immutable record of one audio track: numeric id, codec string, MIME type, bandwidth, URL,
 * language and the JSON object it was built from. Equality, hashing and the text form all cover
 * the same seven fields, so two tracks are equal only when every field matches.
 */
package app.core;



import org.json.JSONObject;

public final class DubAudioTrack {
    public final int trackId;
    public final String codecs;
    public final String mimeType;
    public final int bandwidth;
    public final String url;
    public final String language;
    public final JSONObject streamJson;

    public DubAudioTrack(int trackId, String codecs, String mimeType, int bandwidth, String url, String language, JSONObject streamJson) {
        this.trackId = trackId;
        this.codecs = codecs;
        this.mimeType = mimeType;
        this.bandwidth = bandwidth;
        this.url = url;
        this.language = language;
        this.streamJson = streamJson;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DubAudioTrack)) return false;
        DubAudioTrack other = (DubAudioTrack) o;
        // Int fields are compared directly and the rest through UtilsKt.areEqual, stopping at the
        // first field that differs.
        if (this.trackId != other.trackId) return false;
        if (!UtilsKt.areEqual(this.codecs, other.codecs)) return false;
        if (!UtilsKt.areEqual(this.mimeType, other.mimeType)) return false;
        if (this.bandwidth != other.bandwidth) return false;
        if (!UtilsKt.areEqual(this.url, other.url)) return false;
        if (!UtilsKt.areEqual(this.language, other.language)) return false;
        if (!UtilsKt.areEqual(this.streamJson, other.streamJson)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31 through DrawableUtils.mixHash;
        // streamJson is added last and counts as 0 when null.
        int hash = DrawableUtils.mixHash(DrawableUtils.mixHash((DrawableUtils.mixHash(DrawableUtils.mixHash(this.trackId * 31, 31, this.codecs), 31, this.mimeType) + this.bandwidth) * 31, 31, this.url), 31, this.language);
        return (this.streamJson == null ? 0 : this.streamJson.hashCode()) + hash;
    }

    @Override
    public final String toString() {
        // The text form is labelled AiDubAudioTrack and lists the fields in declaration order,
        // with streamJson printed through its own toString.
        StringBuilder builder = StringUtils.concatToBuilder("AiDubAudioTrack(id=", this.trackId, ", codecs=", this.codecs, ", mimeType=");
        builder.append(this.mimeType);
        builder.append(", bandwidth=");
        builder.append(this.bandwidth);
        builder.append(", url=");
        DrawableUtils.appendAll(builder, this.url, ", language=", this.language, ", streamJson=");
        return builder.append(this.streamJson).append(")").toString();
    }
}
