/*
 * Checked exception type that declares no state or constructors of its own.
 */
package app.core;

public final class AppException extends Exception {
}
