/*
 * Key-based handle whose equality and hash come only from its key, also carrying loading and
 * released flags and a load queue that starts as new KeySetBuilder(1).
 */
package app.core;

public final class Token {
    public boolean isLoading;
    public boolean isReleased;
    public final Object key;
    public KeySetBuilder loadQueue;

    public Token(Object key) {
        this.key = key;
        this.loadQueue = new KeySetBuilder(1);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Token.class != o.getClass()) {
            return false;
        }
        // Two tokens with equal keys are equal whatever their flags or queues; the key must be
        // non-null because hashCode dereferences it.
        return this.key.equals(((Token) o).key);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
