/*
 * Supplies a value on demand through one no-argument get call.
 */
package app.core;

public interface Getter {
    Object get();
}
