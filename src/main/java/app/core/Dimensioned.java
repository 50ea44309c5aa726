/*
 * Declares three int accessors for width, height and depth.
 */
package app.core;

public interface Dimensioned {
    int width();

    int height();

    int depth();
}
