package app.core;

/**
 * The PGS subtitle decoder's picture state (CallDispatcher kind 5): the palette, the run-length
 * bitmap bytes read so far, and the plane and bitmap geometry of the picture being built. The
 * decoder clears it before each sample and after each finished picture.
 */
public final class SubtitleState {
    /** The palette: 256 ARGB colours, indexed by the bitmap's colour indices. */
    public final int[] colors = new int[256];
    /** The run-length encoded bitmap data read so far. */
    public final ParsableBytes bitmapData = new ParsableBytes();
    /** Set once a palette segment was read for the current picture. */
    public boolean colorsSet;
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
}
