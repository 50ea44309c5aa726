package app.core;

import java.security.MessageDigest;

/**
 * A pooled message digest: the cache-key generator takes one, hashes a key with it and gives it
 * back, so digests are not created per key.
 */
public final class DigestWrapper {
    public final MessageDigest messageDigest;

    public DigestWrapper(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }
}
