/*
 * Decoding state is kept between calls: the full-size canvas, a saved copy for
 * restore-to-previous, the index buffer and the LZW tables are reused and only rebuilt when
 * missing or the wrong size. Each renderNextFrame call works in a fixed order: it undoes the
 * previous frame's disposal, snapshots the canvas if this frame will need restoring, decodes
 * indexes with decodeBitmapData (which pulls sub-blocks through readBlock), paints them with
 * drawFrame, then copies the canvas into a bitmap that may be sampled and converted. Frames must
 * go in sequence from 0, because each is drawn over what the one before left.
 */
package app.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Renders the frames of a parsed GIF one after another: framePointer is the frame to render next
 * (advanced by its caller), renderNextFrame decodes its LZW data onto the canvas kept from the
 * frames before, applying the previous frame's disposal, and returns the canvas scaled down by
 * the sample size.
 */
public final class GifFrameRenderer {
    /**
     * LZW codes are at most 12 bits wide, so the table holds 4096 entries; decodeBitmapData stops
     * adding entries and widening codes at this bound.
     */
    public static final int MAX_STACK_SIZE = 4096;

    public final FormatHolder bitmapProvider;
    public final FrameHeader header;
    public final ByteBuffer rawData;
    public final int sampleSize;
    public final int downsampledWidth;
    public final int downsampledHeight;
    /**
     * -1 means no frame is chosen yet, so renderNextFrame returns null until the caller sets it.
     */
    public int framePointer = -1;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Full-size ARGB canvas of width*height, kept between calls because every frame is drawn over
     * the previous result.
     */
    public int[] canvas;
    /**
     * Copy of the canvas taken before a dispose-3 frame draws, put back before the next frame;
     * null when no copy is pending.
     */
    public int[] savedCanvas;
    /**
     * Reused and possibly longer than the current frame, so only the first iw*ih entries belong to
     * it.
     */
    public byte[] mainPixels;
    /**
     * One data sub-block; its length byte is at most 255, so 256 bytes always suffice.
     */
    public final byte[] block = new byte[256];
    public short[] prefix;
    public byte[] suffix;
    public byte[] pixelStack;

    public GifFrameRenderer(FormatHolder bitmapProvider, FrameHeader header, ByteBuffer rawData, int sampleSize) {
        if (sampleSize <= 0) {
            throw new IllegalArgumentException("Sample size must be >=0, not: " + sampleSize);
        }
        this.bitmapProvider = bitmapProvider;
        this.header = header;
        // A read-only view with its own position, so seeking to each frame's data leaves the
        // caller's buffer position alone.
        this.rawData = rawData.asReadOnlyBuffer();
        this.rawData.position(0);
        // Rounded down to a power of two: 6 becomes 4, so a 100x50 GIF is sampled to 25x12; the
        // max below keeps each side at least 1 pixel.
        this.sampleSize = Integer.highestOneBit(sampleSize);
        this.downsampledWidth = Math.max(1, header.width / this.sampleSize);
        this.downsampledHeight = Math.max(1, header.height / this.sampleSize);
    }

    /**
     * Only ARGB_8888 and RGB_565 can be rendered.
     */
    public final void setConfig(Bitmap.Config config) {
        // Only these two are accepted because the canvas is always filled as ARGB_8888 and then
        // copied to the target config.
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new IllegalArgumentException("Unsupported format: " + config + ", must be one of " + Bitmap.Config.ARGB_8888 + " or " + Bitmap.Config.RGB_565);
        }
        this.bitmapConfig = config;
    }

    /**
     * The frame at framePointer, or null when there is none or the GIF cannot be read.
     */
    public final synchronized Bitmap renderNextFrame() {
        // Nothing is rendered before framePointer is set, past the last frame, or when the header
        // status is not 0.
        if (this.header.frameCount <= 0 || this.framePointer < 0 || this.framePointer >= this.header.frameCount || this.header.status != 0) {
            return null;
        }
        int width = this.header.width;
        int height = this.header.height;
        if (width <= 0 || height <= 0) {
            return null;
        }
        GifFrame frame = (GifFrame) this.header.frames.get(this.framePointer);
        GifFrame previous = this.framePointer > 0 ? (GifFrame) this.header.frames.get(this.framePointer - 1) : null;
        int[] colors = frame.lct != null ? frame.lct : this.header.gct;
        if (colors == null) {
            return null;
        }
        // A fresh canvas (all 0, transparent) at frame 0 or on a size change; the saved copy
        // belonged to the old canvas, so it is dropped too.
        if (this.canvas == null || this.canvas.length != width * height || this.framePointer == 0) {
            this.canvas = new int[width * height];
            this.savedCanvas = null;
        }
        int[] dest = this.canvas;
        if (previous != null) {
            // Disposal is done on behalf of the previous frame; dispose 2 clears only that frame's
            // rectangle, with 0 when either frame uses transparency, otherwise the background
            // colour.
            if (previous.dispose == 2) {
                // Restore to background: transparent when the frame can show through.
                int fill = frame.transparency || previous.transparency ? 0 : this.header.bgColor;
                fillRect(dest, width, height, previous, fill);
            } else if (previous.dispose == 3 && this.savedCanvas != null) {
                // A dispose-3 frame with no saved copy leaves the canvas as it is.
                System.arraycopy(this.savedCanvas, 0, dest, 0, dest.length);
            }
        }
        // Snapshot taken before this frame draws, so the next call can undo it.
        if (frame.dispose == 3) {
            if (this.savedCanvas == null || this.savedCanvas.length != dest.length) {
                this.savedCanvas = new int[dest.length];
            }
            System.arraycopy(dest, 0, this.savedCanvas, 0, dest.length);
        }
        byte[] pixels = decodeBitmapData(frame);
        drawFrame(dest, width, height, frame, colors, pixels);
        // The canvas is always set into an ARGB_8888 bitmap first; the config from setConfig is
        // applied only at the end.
        Bitmap full = this.bitmapProvider != null ? this.bitmapProvider.obtain(width, height, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        full.setPixels(dest, 0, width, 0, 0, width, height);
        // createScaledBitmap may hand back the same bitmap, so the full one is released only when
        // a different one came back; the returned bitmap is never released here.
        if (this.sampleSize > 1) {
            Bitmap sampled = Bitmap.createScaledBitmap(full, this.downsampledWidth, this.downsampledHeight, false);
            if (sampled != full) {
                release(full);
            }
            full = sampled;
        }
        if (this.bitmapConfig != Bitmap.Config.ARGB_8888) {
            // If the copy returns null, the ARGB_8888 bitmap is returned instead of failing.
            Bitmap converted = full.copy(this.bitmapConfig, false);
            if (converted != null) {
                release(full);
                full = converted;
            }
        }
        return full;
    }

    /** Gives a bitmap that is not handed out back to the provider's pool. */
    public final void release(Bitmap bitmap) {
        if (this.bitmapProvider != null) {
            this.bitmapProvider.release(bitmap);
        } else {
            bitmap.recycle();
        }
    }

    public static void fillRect(int[] dest, int width, int height, GifFrame frame, int color) {
        // The frame's rectangle is clamped to the canvas: a frame at ix 90 with iw 20 on a
        // 100-wide canvas fills columns 90 to 99 only.
        int bottom = Math.min(height, frame.iy + frame.ih);
        int right = Math.min(width, frame.ix + frame.iw);
        for (int y = Math.max(0, frame.iy); y < bottom; y++) {
            Arrays.fill(dest, y * width + Math.max(0, frame.ix), y * width + right, color);
        }
    }

    /**
     * Copies the frame's colour indexes onto the canvas; interlaced frames store their rows in
     * four passes (every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1).
     */
    public static void drawFrame(int[] dest, int width, int height, GifFrame frame, int[] colors, byte[] pixels) {
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frame.ih; i++) {
            int line = i;
            if (frame.interlace) {
                if (iline >= frame.ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frame.iy;
            if (line < 0 || line >= height) {
                continue;
            }
            int rowStart = line * width;
            // Source rows are read in stored order i; line only decides where each lands on the
            // canvas.
            int sourceRow = i * frame.iw;
            for (int x = 0; x < frame.iw; x++) {
                int dx = frame.ix + x;
                if (dx < 0 || dx >= width) {
                    continue;
                }
                int index = pixels[sourceRow + x] & 0xff;
                // Transparent and out-of-table indexes are skipped, so the pixel drawn earlier
                // shows through.
                if (frame.transparency && index == frame.transIndex) {
                    continue;
                }
                if (index < colors.length) {
                    dest[rowStart + dx] = colors[index];
                }
            }
        }
    }

    /**
     * The frame's colour indexes, LZW-decoded from its data sub-blocks; what the data lacks stays 0.
     */
    public final byte[] decodeBitmapData(GifFrame frame) {
        ByteBuffer data = this.rawData;
        // Positioned at the LZW minimum code size byte that precedes the frame's sub-blocks.
        data.position(frame.bufferFrameStart);
        int npix = frame.iw * frame.ih;
        if (this.mainPixels == null || this.mainPixels.length < npix) {
            this.mainPixels = new byte[npix];
        }
        byte[] pixels = this.mainPixels;
        // Cleared because decoding can stop early (end code or data running out) and the buffer is
        // reused across frames.
        Arrays.fill(pixels, 0, npix, (byte) 0);
        if (this.prefix == null) {
            this.prefix = new short[MAX_STACK_SIZE];
            this.suffix = new byte[MAX_STACK_SIZE];
            this.pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        short[] prefix = this.prefix;
        byte[] suffix = this.suffix;
        byte[] pixelStack = this.pixelStack;

        int dataSize = data.get() & 0xff;
        // A minimum code size above 11 would put the clear code at 4096 or more, past the 12-bit
        // table; the frame is left all index 0.
        if (dataSize > 11) {
            return pixels;
        }
        // With dataSize 8: clear is 256, end is 257, the first free code is 258 and codes start 9
        // bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Root entries map each code to its own value; only these exist until the table grows.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int bi = 0;
        byte[] block = this.block;
        while (pi < npix) {
            if (count == 0) {
                count = readBlock(data, block);
                if (count <= 0) {
                    break;
                }
                bi = 0;
            }
            // Bytes are packed least-significant first into datum, and codes are taken from its
            // low bits once codeSize bits have gathered.
            datum += (block[bi] & 0xff) << bits;
            bits += 8;
            bi++;
            count--;
            while (bits >= codeSize && pi < npix) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (code == endOfInformation) {
                    return pixels;
                }
                // The first code after a clear emits its root value and adds no table entry.
                if (oldCode == -1) {
                    pixels[pi++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table is the previous string plus its own first character,
                // so that character is pushed first and the walk starts from oldCode.
                if (code >= available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walking the prefix chain back to a root pushes suffixes in reverse; top <
                // MAX_STACK_SIZE bounds the walk even if a chain loops.
                while (code >= clear && top < MAX_STACK_SIZE) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixels[pi++] = (byte) first;
                // Popping the stack puts the string in order; a string running past npix is cut
                // off.
                while (top > 0 && pi < npix) {
                    pixels[pi++] = pixelStack[--top];
                }
                top = 0;
                if (available < MAX_STACK_SIZE) {
                    // The new entry is the previous string extended by the first character of this
                    // one.
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // Codes widen by one bit when available reaches the next power of two: at 512
                    // with codeMask 511, codeSize becomes 10 and codeMask 1023; at 4096 the width
                    // stays 12.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                // The raw incoming code, not the substituted one, becomes oldCode for the next
                // entry.
                oldCode = inCode;
            }
        }
        return pixels;
    }

    /**
     * Reads one data sub-block (a length byte, then that many bytes); 0 ends the frame's data.
     */
    public static int readBlock(ByteBuffer data, byte[] block) {
        // An exhausted buffer is treated like the zero-length terminator, ending the frame's data.
        if (!data.hasRemaining()) {
            return 0;
        }
        int blockSize = data.get() & 0xff;
        if (blockSize <= 0) {
            return 0;
        }
        // A block cut short by the end of the buffer yields only the bytes that remain.
        int size = Math.min(blockSize, data.remaining());
        data.get(block, 0, size);
        return size;
    }
}
