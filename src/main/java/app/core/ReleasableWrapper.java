/*
 * An output buffer whose release hands itself back through onResult to the ForwardingAction given
 * at construction.
 */
package app.core;

public final class ReleasableWrapper extends OutputBuffer {
    public final ForwardingAction pool;

    public ReleasableWrapper(ForwardingAction pool) {
        this.pool = pool;
    }

    @Override
    public final void release() {
        this.pool.onResult(this);
    }
}
