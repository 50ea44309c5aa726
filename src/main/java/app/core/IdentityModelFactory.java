package app.core;

/**
 * Loads a model as itself (a Bitmap, a File, a Uri, a Drawable ... handed in already loaded).
 */
public final class IdentityModelFactory {
    public static final IdentityModelFactory DEFAULT = new IdentityModelFactory();
}
