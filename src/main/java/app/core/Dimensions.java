/*
 * Mutable holder grouping a width, a height and a scale factor.
 */
package app.core;

public final class Dimensions {
    public int width;
    public int height;
    public float scale;
}
