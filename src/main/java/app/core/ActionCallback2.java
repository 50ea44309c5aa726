/*
 * Marker interface that extends BaseListener and adds no methods.
 */
package app.core;

public interface ActionCallback2 extends BaseListener {}
