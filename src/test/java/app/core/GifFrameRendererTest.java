/*
 * Builds tiny GIF files byte by byte, runs them through ImageBuffer.parseHeader to get a
 * FrameHeader, then hands that header and the same bytes to GifFrameRenderer and checks the
 * decoded pixels. The parser needs its header object and a little-endian buffer set before
 * parseHeader is called. The renderer draws whichever frame framePointer names, so each test sets
 * it first, and frame 0 is drawn before frame 1 so transparent pixels have something to keep.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifFrameRendererTest {
    /**
     * Opaque ARGB forms of the four table colours in table order, so palette index 0 decodes to
     * RED and index 3 to WHITE.
     */
    static final int RED = 0xFFFF0000;
    static final int GREEN = 0xFF00FF00;
    static final int BLUE = 0xFF0000FF;
    static final int WHITE = 0xFFFFFFFF;

    /**
     * A 2x2 GIF with a 4-colour global table (red, green, blue, white). Each frame's LZW data
     * sends a clear code before every pixel, so every code is 3 bits wide.
     */
    static byte[] gif(int[][] frames, boolean secondTransparent) {
        // Each entry of frames holds four palette indices in row-major order; with
        // secondTransparent set, only frame 1 marks index 3 as transparent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        // Logical screen width 2 and height 2, each as a little-endian 16-bit value.
        out.write(2); out.write(0); out.write(2); out.write(0);
        out.write(0x81); // global table of 4 entries
        out.write(0); out.write(0);
        int[] rgb = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};
        for (int c : rgb) {
            out.write(c >> 16); out.write((c >> 8) & 0xff); out.write(c & 0xff);
        }
        for (int f = 0; f < frames.length; f++) {
            boolean transparent = secondTransparent && f == 1;
            // Graphic control extension: introducer, label and a 4-byte block size.
            out.write(0x21); out.write(0xF9); out.write(4);
            // Bits 2-4 holding 1 select disposal method 1, so the frame stays under the next one;
            // bit 0 turns on the transparent index.
            out.write((1 << 2) | (transparent ? 1 : 0)); // leave in place
            out.write(5); out.write(0); // 50 ms
            out.write(transparent ? 3 : 0); // white is transparent in frame 2
            out.write(0);
            // Image descriptor at (0, 0), 2 by 2, then a packed byte of 0: no local table and no
            // interlace.
            out.write(0x2C);
            out.write(0); out.write(0); out.write(0); out.write(0);
            out.write(2); out.write(0); out.write(2); out.write(0);
            out.write(0);
            out.write(2); // LZW minimum code size
            // With minimum code size 2 the clear code is 4 and the end code 5, and codes start 3
            // bits wide; a clear before each pixel resets the table, so the width never grows.
            // Codes are packed from the low bit up.
            long bits = 0;
            int count = 0;
            for (int pixel : frames[f]) {
                bits |= (long) 4 << count; count += 3; // clear
                bits |= (long) pixel << count; count += 3;
            }
            bits |= (long) 5 << count; count += 3; // end of information
            // Four pixels take 4 × 6 + 3 = 27 bits, so (27 + 7) / 8 = 4 bytes, sent as one
            // sub-block after its length byte.
            int bytes = (count + 7) / 8;
            out.write(bytes);
            for (int i = 0; i < bytes; i++) {
                out.write((int) (bits >> (8 * i)) & 0xff);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * A fresh FrameHeader to fill and a read-only buffer in little-endian order, the byte order of
     * every GIF multi-byte field.
     */
    static FrameHeader parse(byte[] data) {
        ImageBuffer parser = new ImageBuffer();
        parser.header = new FrameHeader();
        parser.data = ByteBuffer.wrap(data).asReadOnlyBuffer();
        parser.data.order(ByteOrder.LITTLE_ENDIAN);
        return parser.parseHeader();
    }

    /**
     * Indices 0..3 land in row-major order: red and green on the top row, blue and white below;
     * the delay of 5 hundredths comes back as 50.
     */
    @Test
    public void rendersFramesFromTheParsedHeader() {
        byte[] data = gif(new int[][]{{0, 1, 2, 3}}, false);
        FrameHeader header = parse(data);
        assertEquals(0, header.status);
        assertEquals(1, header.frameCount);
        assertEquals(50, ((GifFrame) header.frames.get(0)).delay);

        GifFrameRenderer renderer = new GifFrameRenderer(null, header, ByteBuffer.wrap(data), 1);
        renderer.framePointer = 0;
        Bitmap frame = renderer.renderNextFrame();
        assertEquals(RED, frame.getPixel(0, 0));
        assertEquals(GREEN, frame.getPixel(1, 0));
        assertEquals(BLUE, frame.getPixel(0, 1));
        assertEquals(WHITE, frame.getPixel(1, 1));
    }

    /**
     * Frame 0 paints all four pixels red; frame 1 sends transparent index 3 everywhere but (1, 0).
     * With disposal 1 and frame 0 drawn first, only (1, 0) turns green.
     */
    @Test
    public void transparentPixelsKeepThePreviousFrame() {
        byte[] data = gif(new int[][]{{0, 0, 0, 0}, {3, 1, 3, 3}}, true);
        FrameHeader header = parse(data);
        assertEquals(2, header.frameCount);

        GifFrameRenderer renderer = new GifFrameRenderer(null, header, ByteBuffer.wrap(data), 1);
        renderer.framePointer = 0;
        renderer.renderNextFrame();
        renderer.framePointer = 1;
        Bitmap second = renderer.renderNextFrame();
        assertEquals(RED, second.getPixel(0, 0));
        assertEquals(GREEN, second.getPixel(1, 0));
        assertEquals(RED, second.getPixel(1, 1));
    }
}
