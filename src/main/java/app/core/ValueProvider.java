/*
 * Supplier interface whose get returns an untyped value.
 */
package app.core;

public interface ValueProvider {
    Object get();
}
