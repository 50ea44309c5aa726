/*
 * Wraps a non-null object as a key. Equality and hash delegate to the object, and the digest is
 * fed the bytes of its toString in DigestUpdatable.CHARSET.
 */
package app.core;

import java.security.MessageDigest;

public final class ObjectKey implements DigestUpdatable {
    public final Object object;

    public ObjectKey(Object obj) {
        Preconditions.checkNotNull("Argument must not be null", obj);
        this.object = obj;
    }

    @Override // app.core.DigestUpdatable
    public final void update(MessageDigest messageDigest) {
        // Objects with the same toString text yield identical digest input.
        messageDigest.update(this.object.toString().getBytes(DigestUpdatable.CHARSET));
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ObjectKey) {
            return this.object.equals(((ObjectKey) obj).object);
        }
        return false;
    }

    public final int hashCode() {
        return this.object.hashCode();
    }

    public final String toString() {
        return "ObjectKey{object=" + this.object + "}";
    }
}
