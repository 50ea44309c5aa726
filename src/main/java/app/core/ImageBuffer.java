/*
 * Parses a GIF in one forward pass over data, filling header: parseHeader runs readHeader for the
 * screen descriptor and global table, then readContents walks the blocks up to the trailer. data
 * and header must both be set before parseHeader, because hasError reads header.status. Every read
 * helper catches an underflow, sets status 1 and returns 0; each loop also stops on a 0 or on
 * hasError, so truncated input ends the parse instead of throwing. currentFrame carries a frame
 * from its graphic control extension to the image descriptor that completes it.
 */
package app.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Reads a GIF's header and frame table (not its pixels) from data, which must be little-endian:
 * the logical screen, the global colour table, the loop count and, per frame, its rectangle,
 * colour table, disposal, delay and where its image data starts. A malformed GIF ends with
 * header.status 1.
 */
public final class ImageBuffer {
    /**
     * GIF sub-blocks hold at most 255 bytes, so rawData fits any of them; colour tables also use
     * this length, so any 8-bit index, such as bgIndex, is in range.
     */
    public static final int MAX_BLOCK_SIZE = 256;
    /**
     * Both delays are in hundredths of a second, as the graphic control extension stores them.
     */
    public static final int DEFAULT_FRAME_DELAY = 10;
    public static final int MIN_FRAME_DELAY = 2;

    /**
     * Parsing moves its position forward; multi-byte fields are read in its byte order.
     */
    public ByteBuffer data;
    /** The last data sub-block read. */
    public final byte[] rawData = new byte[MAX_BLOCK_SIZE];
    public FrameHeader header;
    /** Size of the last data sub-block read. */
    public int position;

    /**
     * Calling this again after a failure returns the same header without reading any further.
     */
    public final FrameHeader parseHeader() {
        if (this.data == null) {
            throw new IllegalStateException("You must call setData() before parseHeader()");
        }
        if (hasError()) {
            return this.header;
        }
        readHeader();
        if (!hasError()) {
            readContents();
            if (this.header.frameCount < 0) {
                this.header.status = 1;
            }
        }
        return this.header;
    }

    public final boolean hasError() {
        return this.header.status != 0;
    }

    public final void readHeader() {
        StringBuilder id = new StringBuilder();
        // Six bytes, such as "GIF89a", are read, but only the "GIF" prefix is checked.
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            this.header.status = 1;
            return;
        }
        FrameHeader header = this.header;
        header.width = readShort();
        header.height = readShort();
        int packed = read();
        header.gctFlag = (packed & 0x80) != 0;
        // The low three bits give 2^(n+1) entries: 0 gives 2 and 7 gives 256.
        header.gctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        header.bgIndex = read();
        read(); // pixel aspect ratio
        // hasError is checked so a header cut short does not go on to read a table.
        if (header.gctFlag && !hasError()) {
            header.gct = readColorTable(header.gctSize);
            header.bgColor = header.gct[header.bgIndex];
        }
    }

    public final void readContents() {
        boolean done = false;
        // Any byte other than the three introducers, including stray padding, sets status 1 and
        // ends the loop.
        while (!done && !hasError() && this.header.frameCount <= Integer.MAX_VALUE - 1) {
            int code = read();
            switch (code) {
                case 0x21: {
                    int label = read();
                    switch (label) {
                        case 0xF9:
                            this.header.currentFrame = new GifFrame();
                            readGraphicControlExt();
                            break;
                        case 0xFF: {
                            // The first sub-block of an application extension holds the 11-byte
                            // identifier, which is checked below.
                            readBlock();
                            StringBuilder app = new StringBuilder();
                            for (int i = 0; i < 11; i++) {
                                // Bytes are taken from rawData as it stands after readBlock.
                                app.append((char) this.rawData[i]);
                            }
                            if (app.toString().equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                            } else {
                                skip();
                            }
                            break;
                        }
                        default:
                            // Comments, plain text and unknown extensions are skipped.
                            skip();
                            break;
                    }
                    break;
                }
                case 0x2C:
                    // An image without a preceding graphic control extension still gets a fresh
                    // frame with default fields.
                    if (this.header.currentFrame == null) {
                        this.header.currentFrame = new GifFrame();
                    }
                    readBitmap();
                    break;
                case 0x3B:
                    done = true;
                    break;
                default:
                    this.header.status = 1;
                    break;
            }
        }
    }

    public final void readGraphicControlExt() {
        read(); // block size
        int packed = read();
        GifFrame frame = this.header.currentFrame;
        // Bits 2 to 4 hold the disposal: a packed byte of 0x08 gives (0x08 & 0x1c) >> 2 = 2.
        frame.dispose = (packed & 0x1c) >> 2;
        if (frame.dispose == 0) {
            // An unspecified disposal leaves the frame in place.
            frame.dispose = 1;
        }
        frame.transparency = (packed & 1) != 0;
        int delayInHundredths = readShort();
        // A delay of 0 or 1 hundredths becomes 10, so frame.delay is 100 ms; a stored 5 gives 50
        // ms.
        if (delayInHundredths < MIN_FRAME_DELAY) {
            delayInHundredths = DEFAULT_FRAME_DELAY;
        }
        frame.delay = delayInHundredths * 10;
        frame.transIndex = read();
        read(); // block terminator
    }

    public final void readBitmap() {
        GifFrame frame = this.header.currentFrame;
        frame.ix = readShort();
        frame.iy = readShort();
        frame.iw = readShort();
        frame.ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        int lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        frame.interlace = (packed & 0x40) != 0;
        frame.lct = lctFlag ? readColorTable(lctSize) : null;
        // The offset is taken before the LZW code size byte, so a later decoder can start reading
        // the frame's data there.
        frame.bufferFrameStart = this.data.position();
        read(); // LZW minimum code size
        skip();
        // A frame whose image data is cut off is neither counted nor added.
        if (hasError()) {
            return;
        }
        this.header.frameCount++;
        this.header.frames.add(frame);
        // Clearing currentFrame makes the next extension or image start a new frame.
        this.header.currentFrame = null;
    }

    public final void readNetscapeExt() {
        do {
            readBlock();
            // Sub-block id 1 carries the loop count as a little-endian 16-bit value: bytes 0x10
            // and 0x00 give 16.
            if (this.rawData[0] == 1) {
                int b1 = this.rawData[1] & 0xff;
                int b2 = this.rawData[2] & 0xff;
                this.header.loopCount = (b2 << 8) | b1;
            }
        } while (this.position > 0 && !hasError());
    }

    /**
     * 0xFF000000 | rgb for each of the table's ncolors entries, in a table of 256.
     */
    public final int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int[] table = new int[MAX_BLOCK_SIZE];
        try {
            this.data.get(c);
            int i = 0;
            int j = 0;
            // Four colours read 12 bytes; after an underflow the returned table is left all zero
            // and status is 1.
            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                table[i++] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        } catch (BufferUnderflowException e) {
            this.header.status = 1;
        }
        return table;
    }

    /**
     * Skips data sub-blocks up to and including the 0-length terminator.
     */
    public final void skip() {
        int blockSize;
        do {
            blockSize = read();
            // The position is clamped to the limit, so a size past the end stops there; the next
            // read then fails, returns 0 and ends the loop.
            int newPosition = Math.min(this.data.position() + blockSize, this.data.limit());
            this.data.position(newPosition);
        } while (blockSize > 0);
    }

    public final void readBlock() {
        this.position = read();
        int n = 0;
        if (this.position > 0) {
            try {
                while (n < this.position) {
                    int count = this.position - n;
                    this.data.get(this.rawData, n, count);
                    n += count;
                }
            } catch (Exception e) {
                this.header.status = 1;
            }
        }
    }

    /**
     * Returning 0 on failure is what lets the size-driven loops in skip and readBlock stop.
     */
    public final int read() {
        try {
            return this.data.get() & 0xff;
        } catch (Exception e) {
            this.header.status = 1;
            return 0;
        }
    }

    public final int readShort() {
        try {
            return this.data.getShort() & 0xffff;
        } catch (Exception e) {
            this.header.status = 1;
            return 0;
        }
    }
}
