/*
 * Declares one method through which an implementer returns a raw Class.
 */
package app.core;

public interface ClassProvider {
    Class getType();
}
