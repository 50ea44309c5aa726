/*
 * An unchecked exception type that adds nothing to IllegalStateException.
 */
package app.core;

public final class IllegalStateError extends IllegalStateException {
}
