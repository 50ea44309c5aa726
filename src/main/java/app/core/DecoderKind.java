/*
 * Enum of three decoder kinds, GENERIC, ROUTE and CODEC, carrying no further state.
 */
package app.core;

public enum DecoderKind {
    GENERIC,
    ROUTE,
    CODEC;

    DecoderKind() {
    }
}
