package app.core;

import android.graphics.Bitmap;

/**
 * The image formats a player screenshot is saved in ("screenshot_format_quality": 0 JPEG_STD,
 * 1 DEFAULT, 2 JPEG_MAX, 3 PNG); the quality each is written at is chosen by the caller.
 */
public enum ScreenshotFormat {
    DEFAULT(Bitmap.CompressFormat.JPEG, "image/jpeg", "jpg"),
    JPEG_STD(Bitmap.CompressFormat.JPEG, "image/jpeg", "jpg"),
    JPEG_MAX(Bitmap.CompressFormat.JPEG, "image/jpeg", "jpg"),
    PNG(Bitmap.CompressFormat.PNG, "image/png", "png");

    public final Bitmap.CompressFormat compressFormat;
    public final String mimeType;
    /** The file name extension, without the dot. */
    public final String extension;

    ScreenshotFormat(Bitmap.CompressFormat compressFormat, String mimeType, String extension) {
        this.compressFormat = compressFormat;
        this.mimeType = mimeType;
        this.extension = extension;
    }
}
