package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The seek-preview sprite sheets of a video part: the sheet image urls, the grid of each sheet
 * (columns x rows tiles of tileWidth x tileHeight px), and the time in seconds of every tile in
 * order (SpriteCache.locate finds a position's tile by them).
 */
public final class VideoShot {
    public final ArrayList imageUrls;
    public final List timestamps;
    public final int columns;
    public final int rows;
    public final int tileWidth;
    public final int tileHeight;

    public VideoShot(ArrayList imageUrls, List timestamps, int columns, int rows, int tileWidth, int tileHeight) {
        this.imageUrls = imageUrls;
        this.timestamps = timestamps;
        this.columns = columns;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }
}
