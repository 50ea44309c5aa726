/*
 * Lists three states: off, in the middle of loading, and on.
 */
package app.core;

public enum LoadState {
    OFF,
    LOADING,
    ON
}
