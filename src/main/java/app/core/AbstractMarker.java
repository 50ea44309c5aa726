/*
 * Declares an empty abstract base type that has no members or behavior.
 */
package app.core;

public abstract class AbstractMarker {
}
