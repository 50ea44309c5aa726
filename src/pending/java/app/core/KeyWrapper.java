/*
 * Measurable wrapper around a Format whose size() always returns one fixed constant.
 */
package app.core;

public final class KeyWrapper implements Measurable {
    public final Format delegate;

    public KeyWrapper(Format delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int size() {
        return 1718776947;
    }
}
