package app.core;

/**
 * Request options read when decoding: disableAnimation makes a GIF load as its first frame only,
 * formatKey is the pixel format for GIF frames, decodeFlag is set by the gallery for its pictures.
 */
public final class FormatKeys {
    public static final Option disableAnimation = Option.of("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);
    public static final Option formatKey = Option.of("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", BitmapFormat.DEFAULT);
    public static final Option decodeFlag = Option.of("com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeFlag", Boolean.FALSE);
}
