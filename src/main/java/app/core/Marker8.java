package app.core;

/**
 * Declares no methods or constants, so implementing it adds a type without adding behaviour.
 */
public interface Marker8 {
}
