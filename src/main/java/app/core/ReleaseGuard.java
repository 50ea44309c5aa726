/*
 * Holds a volatile released flag; checkNotReleased throws IllegalStateException once the flag is
 * true.
 */
package app.core;

public final class ReleaseGuard {
    public volatile boolean released = false;

    public final void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("Already released");
        }
    }
}
