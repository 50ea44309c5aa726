package app.core;

/**
 * The theme used to load drawable resources of a request.
 */
public final class ThemeKeys {
    public static final Option THEME = Option.of("com.bumptech.glide.load.resource.bitmap.ResourceDrawableDecoder.Theme", null);
}
