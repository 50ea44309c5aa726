/*
 * Marker type that extends BaseListener and declares nothing of its own.
 */
package app.core;

public interface Callback2 extends BaseListener {}
