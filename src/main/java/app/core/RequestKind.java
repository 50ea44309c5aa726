/*
 * Enumerates the two request kinds a caller can choose from.
 */
package app.core;

public enum RequestKind {
    PAGE_API_AGGREGATE,
    SEASON_INDEX_LATEST
}
