/*
 * Marker interface that adds no members to BaseListener.
 */
package app.core;

public interface Marker4 extends BaseListener {
}
