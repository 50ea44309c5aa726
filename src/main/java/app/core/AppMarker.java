/*
 * Declares an empty marker interface with no methods for implementing types to carry.
 */
package app.core;

public interface AppMarker {
}
