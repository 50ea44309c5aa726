/*
 * A member-less interface that implementing types carry as a marker.
 */
package app.core;

public interface EmptyMarker {
}
