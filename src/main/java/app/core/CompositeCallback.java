/*
 * Adds no members; it only extends BaseListener under its own name.
 */
package app.core;

public interface CompositeCallback extends BaseListener {}
