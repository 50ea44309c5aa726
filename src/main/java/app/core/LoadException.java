/*
 * A checked exception type that declares no members of its own.
 */
package app.core;

public final class LoadException extends Exception {
}
