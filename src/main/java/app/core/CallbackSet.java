/*
 * Bundles three callbacks fixed at construction: two single-argument transforms and one
 * two-argument function, exposed as final fields.
 */
package app.core;

public final class CallbackSet {
    public final ValueTransform action;
    public final ValueTransform listener;
    public final BinaryFunction action2;

    public CallbackSet(ValueTransform fn1, ValueTransform fn2, BinaryFunction fn3) {
        this.action = fn1;
        this.listener = fn2;
        this.action2 = fn3;
    }
}
