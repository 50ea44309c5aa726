/*
 * Combines a source key and a signature into one cache key that can be fed to a message digest,
 * compared and hashed as a value. update writes the source key first and then the signature, so
 * the digest depends on that order. equals and hashCode both use the two parts.
 */
package app.core;

import java.security.MessageDigest;

public final class DataCacheKey implements DigestUpdatable {
    public final DigestUpdatable sourceKey;
    public final DigestUpdatable signature;

    public DataCacheKey(DigestUpdatable digestUpdatable, DigestUpdatable digestUpdatable2) {
        this.sourceKey = digestUpdatable;
        this.signature = digestUpdatable2;
    }

    @Override
    public final void update(MessageDigest messageDigest) {
        this.sourceKey.update(messageDigest);
        this.signature.update(messageDigest);
    }

    public final boolean equals(Object obj) {
        if (obj instanceof DataCacheKey) {
            DataCacheKey dataCacheKey = (DataCacheKey) obj;
            if (this.sourceKey.equals(dataCacheKey.sourceKey) && this.signature.equals(dataCacheKey.signature)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Example: a source hash of 2 and a signature hash of 5 give 5 + 2 * 31 = 67.
        return this.signature.hashCode() + (this.sourceKey.hashCode() * 31);
    }

    public final String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }
}
