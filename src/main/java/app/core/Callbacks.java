/*
 * Marker interface that adds nothing beyond what BaseListener declares.
 */
package app.core;

public interface Callbacks extends BaseListener {}
