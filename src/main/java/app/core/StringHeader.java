/*
 * Value wrapper for a string whose equality, hash and toString all come from that string; value
 * must be non-null for equals and hashCode.
 */
package app.core;

public final class StringHeader {
    public final String value;

    public StringHeader(String str) {
        this.value = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof StringHeader) {
            return this.value.equals(((StringHeader) obj).value);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return DrawableUtils.concat(new StringBuilder("StringHeaderFactory{value='"), this.value, "'}");
    }
}
