/*
 * Final subclass of Flags that declares no members of its own.
 */
package app.core;

public final class EmptyState extends Flags {
}
