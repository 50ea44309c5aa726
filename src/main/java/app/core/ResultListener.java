/*
 * Adds no members of its own; only narrows BaseListener to a distinct type.
 */
package app.core;

public interface ResultListener extends BaseListener {
}
