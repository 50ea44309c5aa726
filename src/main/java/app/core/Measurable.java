/*
 * Contract for any object that reports an integer size.
 */
package app.core;

public interface Measurable {
    int size();
}
