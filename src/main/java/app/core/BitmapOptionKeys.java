package app.core;

/**
 * Options of bitmap decoding: the preferred pixel format (RGB_565 halves the memory of opaque
 * images).
 */
public final class BitmapOptionKeys {
    public static final Option bitmapFormat = Option.of("com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeFormat", BitmapFormat.DEFAULT);
}
