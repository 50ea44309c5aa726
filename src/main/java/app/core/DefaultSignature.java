package app.core;

import java.security.MessageDigest;

/**
 * The signature of a request that sets none: adds nothing to the cache key.
 */
public final class DefaultSignature implements DigestUpdatable {
    public static final DefaultSignature INSTANCE = new DefaultSignature();

    @Override
    public final void update(MessageDigest messageDigest) {
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
