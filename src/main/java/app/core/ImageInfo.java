package app.core;

/**
 * One image of a gallery: its url and, when known, its pixel size (0 when unknown, then the
 * viewer and the thumbnail row size it from the loaded bitmap or the row height).
 */
public final class ImageInfo {
    public final int width;
    public final int height;
    public final String url;

    public ImageInfo(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
