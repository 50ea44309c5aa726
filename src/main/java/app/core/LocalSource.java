package app.core;

import android.net.Uri;

import java.util.List;

/**
 * Where a media item's data comes from: the URI, its MIME type (title; null to infer it from the
 * URI), the DRM settings (none are used, always null), the stream keys to play (entries), the
 * side-loaded subtitle tracks (attributes) and, for an image item, how long to show it (timeMs;
 * -9223372036854775807L when unset).
 */
public final class LocalSource {
    public final Uri uri;
    public final String title;
    public final Object drmConfiguration;
    public final List entries;
    public final ImmutableList attributes;
    public final long timeMs;

    public LocalSource(Uri uri, String title, Object drmConfiguration, List entries, ImmutableList attributes, long timeMs) {
        this.uri = uri;
        this.title = title;
        this.drmConfiguration = drmConfiguration;
        this.entries = entries;
        this.attributes = attributes;
        this.timeMs = timeMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalSource)) {
            return false;
        }
        LocalSource other = (LocalSource) obj;
        return this.uri.equals(other.uri) && Util.areEqual(this.title, other.title)
                && Util.areEqual(this.drmConfiguration, other.drmConfiguration)
                && this.entries.equals(other.entries) && this.attributes.equals(other.attributes)
                && this.timeMs == other.timeMs;
    }

    @Override
    public int hashCode() {
        int result = this.uri.hashCode() * 31;
        result = (result + (this.title == null ? 0 : this.title.hashCode())) * 31;
        result = (result + (this.drmConfiguration == null ? 0 : this.drmConfiguration.hashCode())) * 31;
        result = (result + this.entries.hashCode()) * 31;
        result = (result + this.attributes.hashCode()) * 31;
        return result + (int) (this.timeMs ^ (this.timeMs >>> 32));
    }
}
