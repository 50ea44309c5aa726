/*
 * Exposes one shared NoOpHolder instance of Closer, declaring no members itself.
 */
package app.core;

public final class NoOpHolder extends Closer {
    public static final NoOpHolder INSTANCE = new NoOpHolder();
}
