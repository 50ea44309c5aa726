/*
 * Exercises the image loader end to end against a loopback HTTP server. setUp renders a 40×20 red
 * PNG and serves it at /cover.png while counting hits. It also serves an undecodable body and a
 * 404, then initialises Glide with a CacheHandle listener sized at 1 MB. Tests build requests
 * through Glide.with, set the size, transformations, placeholder, error drawable or animation
 * option on ImageRequest2, and load into a plain ImageView. Results arrive through the main
 * looper, so awaitDrawable polls the view while idling that looper.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import app.core.CacheHandle;
import app.core.CircleCrop;
import app.core.ImageRequest2;
import app.core.PipelineConfig;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Loads from a local HTTP server through the loader as BTApp sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class GlideTest {
    /**
     * A new server is created for each test and stopped in tearDown, so its port is released.
     */
    private HttpServer server;
    private String base;
    /**
     * Only /cover.png requests are counted. The cache test uses the count to tell network loads
     * from cached ones.
     */
    private final AtomicInteger imageHits = new AtomicInteger();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels stay pure red, which the crop test checks at its
        // centre pixel.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system choose a free port, and base reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            imageHits.incrementAndGet();
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        // The status is 200 with a body that is not an image, so the failure comes from decoding,
        // not from the transfer.
        server.createContext("/broken.png", exchange -> {
            byte[] body = "not an image".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // As BTApp.onCreate does, with a 1 MB image cache.
        PipelineConfig config = new PipelineConfig();
        config.setListener(new CacheHandle(context, 1024L * 1024));
        Glide.init(context, config);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The loop polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so
     * posted results reach the view. It returns whatever the view holds once it differs from
     * before or once time runs out, so callers assert on the returned drawable.
     */
    private Drawable awaitDrawable(ImageView view, Drawable before) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    @Test
    public void loadsUrlIntoViewAtOverrideSizeWithCircleCrop() throws Exception {
        ImageView view = new ImageView(context);
        ((ImageRequest2) ((ImageRequest2) Glide.with(view).load(base + "/cover.png").overrideSize(20, 20))
                .registerTransformations(new CircleCrop(), true)).into(view);
        // Passing null as before waits for the first drawable to appear.
        Drawable drawable = awaitDrawable(view, null);
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The 20×20 override wins over the 40×20 size of the source image.
        assertEquals(20, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        // Circle crop: corners transparent, centre keeps the image.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
    }

    @Test
    public void secondLoadHitsMemoryThenDiskCache() throws Exception {
        ImageView first = new ImageView(context);
        ((ImageRequest2) Glide.with(context).load(base + "/cover.png").overrideSize(20, 10)).into(first);
        Bitmap loaded = ((BitmapDrawable) awaitDrawable(first, null)).getBitmap();
        // The first load makes exactly one network request.
        assertEquals(1, imageHits.get());

        // Same request: delivered from memory before into returns.
        ImageView second = new ImageView(context);
        ((ImageRequest2) Glide.with(context).load(base + "/cover.png").overrideSize(20, 10)).into(second);
        // assertSame shows that the memory cache hands back the very Bitmap object the first view
        // received.
        assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());

        // A new loader has an empty memory cache but reads the data back from disk.
        PipelineConfig config = new PipelineConfig();
        config.setListener(new CacheHandle(context, 1024L * 1024));
        // Calling init again replaces the loader. The hit count staying at 1 below shows the third
        // load was read from disk, not fetched again.
        Glide.init(context, config);
        ImageView third = new ImageView(context);
        ((ImageRequest2) Glide.with(context).load(base + "/cover.png").overrideSize(20, 10)).into(third);
        assertNotNull(awaitDrawable(third, null));
        assertEquals(1, imageHits.get());
    }

    @Test
    public void notFoundAndUndecodableShowTheErrorDrawable() throws Exception {
        ColorDrawable placeholder = new ColorDrawable(Color.GRAY);
        ColorDrawable error = new ColorDrawable(Color.BLACK);
        // The loop covers both failure kinds: a 404, and a 200 whose body does not decode.
        for (String path : new String[]{"/missing.png", "/broken.png"}) {
            ImageView view = new ImageView(context);
            ((ImageRequest2) ((ImageRequest2) Glide.with(context).load(base + path).placeholder(placeholder))
                    .errorDrawable(error)).into(view);
            // The placeholder is in the view as soon as into returns, before any network result.
            assertSame(placeholder, view.getDrawable());
            // The path is the assertion message, so a failure names its case. The wait ends when
            // the view leaves the placeholder.
            assertSame(path, error, awaitDrawable(view, placeholder));
        }
    }

    @Test
    public void gifFileAnimatesUnlessAnimationIsOff() throws Exception {
        // A two-frame GIF written to a local file.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(gif);
        writer.setOutput(stream);
        // The prepareWriteSequence, writeToSequence and endWriteSequence calls make one file with
        // a frame per loop pass, red then green.
        writer.prepareWriteSequence(null);
        for (int rgb : new int[]{0xFF0000, 0x00FF00}) {
            BufferedImage frame = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    frame.setRGB(x, y, rgb);
                }
            }
            writer.writeToSequence(new IIOImage(frame, null, null), null);
        }
        writer.endWriteSequence();
        // Closing the stream flushes the written bytes into gif before they are copied to the
        // file.
        stream.close();
        File file = File.createTempFile("emote", ".gif");
        Files.write(file.toPath(), gif.toByteArray());

        ImageView animated = new ImageView(context);
        // The image is loaded from a File, not a URL, so no server request is involved.
        Glide.with(context).load(file).into(animated);
        // With no option set, a multi-frame GIF comes back as the platform AnimatedImageDrawable.
        // With dontAnimate below, the same file becomes a still BitmapDrawable.
        assertTrue(awaitDrawable(animated, null) instanceof AnimatedImageDrawable);
        ImageView still = new ImageView(context);
        ((ImageRequest2) Glide.with(context).load(file).dontAnimate()).into(still);
        assertTrue(awaitDrawable(still, null) instanceof BitmapDrawable);
    }
}
