package app.core;

import java.util.ArrayList;

/**
 * What the header parser reads from a GIF: the canvas size, the global colour table and the
 * frames. status is 0 when the GIF could be read, 1 for a format error and 2 when it could not
 * be opened.
 */
public final class FrameHeader {
    public int status;
    public int frameCount;
    public final ArrayList frames = new ArrayList();
    public GifFrame currentFrame;
    public int width;
    public int height;
    public boolean gctFlag;
    public int gctSize;
    public int[] gct;
    public int bgIndex;
    public int bgColor;
    /** -1 when the GIF has no loop extension, 0 to loop forever, otherwise the count. */
    public int loopCount = -1;
}
