/*
 * The URL string is stored unchanged: equals, hashCode, toString and the digest all use that raw
 * string, so two spellings of one address make two cache keys. toURL parses it on each call and
 * throws for a malformed string.
 */
package app.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * An http(s) image URL as the image loader's model and cache key: equal URLs share a cache entry.
 */
public final class GlideUrl implements DigestUpdatable {
    public final String stringUrl;

    public GlideUrl(String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.stringUrl = url;
    }

    public final URL toURL() throws MalformedURLException {
        return new URL(this.stringUrl);
    }

    @Override
    public final void update(MessageDigest messageDigest) {
        // The digest is fed the same string that equals compares, so equal models give equal keys.
        messageDigest.update(this.stringUrl.getBytes(CHARSET));
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof GlideUrl && this.stringUrl.equals(((GlideUrl) obj).stringUrl);
    }

    @Override
    public final int hashCode() {
        return this.stringUrl.hashCode();
    }

    @Override
    public final String toString() {
        return this.stringUrl;
    }
}
