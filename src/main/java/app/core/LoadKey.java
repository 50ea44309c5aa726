/*
 * Equality and hashing use the same eight parts, so two loads that differ in any one (say width
 * 100 against 200) are different keys. The hash is worked out on first use and kept; the
 * constructor rejects null for every object part. Since update always throws, this key can never
 * feed a digest.
 */
package app.core;

import java.security.MessageDigest;
import java.util.Map;

/**
 * The memory-cache key of a load: the same model at the same size, with the same transformations,
 * signature, classes and options, is the same image. It names nothing on disk.
 */
public final class LoadKey implements DigestUpdatable {
    public final Object model;
    public final DigestUpdatable signature;
    public final int width;
    public final int height;
    public final Map transformations;
    public final Class resourceClass;
    public final Class transcodeClass;
    public final Options options;
    /**
     * Zero means not yet computed; a hash that truly comes out 0 is simply recomputed on each
     * call, with the same result.
     */
    public int hashCode;

    public LoadKey(Object model, DigestUpdatable signature, int width, int height, Map transformations, Class resourceClass, Class transcodeClass, Options options) {
        Preconditions.checkNotNull("Argument must not be null", model);
        this.model = model;
        Preconditions.checkNotNull("Signature must not be null", signature);
        this.signature = signature;
        this.width = width;
        this.height = height;
        Preconditions.checkNotNull("Argument must not be null", transformations);
        this.transformations = transformations;
        Preconditions.checkNotNull("Resource class must not be null", resourceClass);
        this.resourceClass = resourceClass;
        Preconditions.checkNotNull("Transcode class must not be null", transcodeClass);
        this.transcodeClass = transcodeClass;
        Preconditions.checkNotNull("Argument must not be null", options);
        this.options = options;
    }

    @Override
    public final boolean equals(Object obj) {
        // Also returns false for null, since null is never an instance.
        if (!(obj instanceof LoadKey)) {
            return false;
        }
        LoadKey other = (LoadKey) obj;
        // The parts compared here are exactly those hashed below, so equal keys always have equal
        // hashes.
        return this.model.equals(other.model) && this.signature.equals(other.signature) && this.height == other.height && this.width == other.width
                && this.transformations.equals(other.transformations) && this.resourceClass.equals(other.resourceClass)
                && this.transcodeClass.equals(other.transcodeClass) && this.options.equals(other.options);
    }

    @Override
    public final int hashCode() {
        if (this.hashCode == 0) {
            // Each step folds in the next part as h * 31 + part, wrapping on int overflow; for
            // example, a model hash of 1 and a signature hash of 2 give 33 before width is added.
            int h = this.model.hashCode();
            h = (h * 31) + this.signature.hashCode();
            h = (h * 31) + this.width;
            h = (h * 31) + this.height;
            h = (h * 31) + this.transformations.hashCode();
            h = (h * 31) + this.resourceClass.hashCode();
            h = (h * 31) + this.transcodeClass.hashCode();
            this.hashCode = (h * 31) + this.options.hashCode();
        }
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return "LoadKey{model=" + this.model + ", width=" + this.width + ", height=" + this.height + ", resourceClass=" + this.resourceClass
                + ", transcodeClass=" + this.transcodeClass + ", signature=" + this.signature + ", transformations=" + this.transformations
                + ", options=" + this.options + "}";
    }

    /**
     * A memory-cache key only; it is never written to the disk cache.
     */
    @Override
    public final void update(MessageDigest messageDigest) {
        // Any attempt to build a disk-cache key from this one fails at once instead of writing a
        // partial digest.
        throw new UnsupportedOperationException();
    }
}
