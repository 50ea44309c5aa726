/*
 * Declares one lookup: resolve returns an object for the given class.
 */
package app.core;

public interface ServiceLocator {
    Object resolve(Class cls);
}
