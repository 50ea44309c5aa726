/*
 * Declares three preset Category instances, each built with the no-argument constructor and shared
 * through a static final field.
 */
package app.core;

public final class Category extends BaseEntry {
    public static final Category defaultMode = new Category();
    public static final Category compactMode = new Category();
    public static final Category fullMode = new Category();
}
