package app.core;

/**
 * One image of a GIF as its header describes it: where it sits on the canvas, how its pixels are
 * coded and how long it shows.
 */
public final class GifFrame {
    public int ix;
    public int iy;
    public int iw;
    public int ih;
    public boolean interlace;
    public boolean transparency;
    /** 0 none, 1 leave in place, 2 restore to background, 3 restore to previous. */
    public int dispose;
    public int transIndex;
    /** Display time in ms. */
    public int delay;
    /** Where the frame's coded image data starts in the GIF bytes. */
    public int bufferFrameStart;
    /** The frame's own colour table, or null when it uses the global one. */
    public int[] lct;
}
