/*
 * Marker interface that extends BaseListener without adding any members.
 */
package app.core;

public interface Identified extends BaseListener {}
