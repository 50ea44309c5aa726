package app.core;

/**
 * Closing resources the way Kotlin's use does ({@link Closer}) under the name some files use.
 */
public final class StreamClosing extends Closer {
    private StreamClosing() {
    }
}
