/*
 * Digest key that feeds its wrapped key into a MessageDigest followed by the salt, so the same key
 * with different salts digests differently. Equality and hashing use both the salt and the key.
 */
package app.core;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class SaltedKey implements DigestUpdatable {
    public final DigestUpdatable key;
    public final int salt;

    public SaltedKey(int salt, DigestUpdatable key) {
        this.salt = salt;
        this.key = key;
    }

    @Override
    public final void update(MessageDigest digest) {
        this.key.update(digest);
        // ByteBuffer is big-endian by default, so salt 1 is written as bytes 0, 0, 0, 1.
        byte[] buffer = ByteBuffer.allocate(4).putInt(this.salt).array();
        digest.update(buffer);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SaltedKey) {
            SaltedKey other = (SaltedKey) obj;
            return this.salt == other.salt && this.key.equals(other.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return BitmapUtils.combineHashObject(this.salt, this.key);
    }
}
