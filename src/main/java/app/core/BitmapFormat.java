/*
 * Two bitmap format preferences, with ARGB_8888 exposed as DEFAULT.
 */
package app.core;

public enum BitmapFormat {
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final BitmapFormat DEFAULT = PREFER_ARGB_8888;
}
