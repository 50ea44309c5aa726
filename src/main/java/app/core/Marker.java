package app.core;

/**
 * Declares no members, so implementing it adds no methods.
 * Declares no members. Implementing it only tags a type.
 * Empty interface that declares no members.
 */
public interface Marker {
}
