/*
 * Declares no members of its own and only gives BaseListener a separate type name.
 */
package app.core;

public interface FeedSource extends BaseListener {
}
