/*
 * Runs image loads through the loader set up at application start and checks the results pixel by
 * pixel. The first test sends an avatar URL to the stub server and checks the bitmap comes back
 * cut round at the requested size. The second registers a media-store provider plus input-stream
 * suppliers for its content URIs, builds a moment list of three screenshot entries, clicks the
 * second to open the gallery and pages it with D-pad keys. MediaStoreProvider.opened is shared
 * between the loader's threads and the test, which polls it to see which neighbours were fetched
 * ahead.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Images through the loader as BTApp sets it up: an avatar from the stub's image CDN, and the
 * screenshot gallery of a local favourite reading content URIs from the media store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class ImageLoadingTest {
    /**
     * One stub server serves the whole class: started before the first test and stopped after the
     * last.
     */
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /**
     * Polls until the view's drawable differs from before, idling the main looper each round so
     * results posted there are applied; after 2000 rounds of 10 ms (about 20 s) it returns the
     * drawable as it is, which may still equal before.
     */
    private static Drawable await(ImageView view, Drawable before) throws InterruptedException {
        for (int i = 0; i < 2000 && view.getDrawable() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    @Test
    public void avatarFromTheStubIsRoundAtItsSizeInTheLoaderBTAppSetUp() throws Exception {
        // The disk cache is the image-cache setting BTApp read (40 MB unless changed).
        assertEquals(AppPrefs.imageCacheCapMb() * 1024L * 1024L, Glide.get(RuntimeEnvironment.getApplication()).diskCacheSize);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Loaded at 48 px, so the bitmap should be 48 × 48; the round crop leaves corner (0, 0)
        // fully transparent while the centre (24, 24) keeps colour.
        MediaHelper.loadAvatar(view, "https://i0.hdslb.com/bfs/face/2.jpg", 48);
        Bitmap avatar = ((BitmapDrawable) await(view, null)).getBitmap();
        assertEquals(48, avatar.getWidth());
        assertEquals(48, avatar.getHeight());
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertTrue(Color.alpha(avatar.getPixel(24, 24)) > 0);
    }

    /** The media store's images: shot0.jpg and shot1.jpg are in Pictures/BT, shot2.jpg is gone. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Colour of each screenshot by index: shot0 red, shot1 green.
         */
        static final int[] COLORS = {Color.RED, Color.GREEN};
        /**
         * Ids whose streams the loader opened, in opening order; added from loader threads, so
         * each add is synchronized.
         */
        static final List<Long> opened = new ArrayList<>();
        /**
         * Folder of the screenshot files; set by the test before the provider is queried.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (args[1].equals("Pictures/BT/%") && new File(dir, args[0]).exists()) {
                cursor.addRow(new Object[]{(long) args[0].charAt(4) - '0'});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first walk of the view tree for a KeyFrameLayout owned by a GalleryPager; returns that
     * pager, or null when none is attached.
     */
    private static GalleryPager findGallery(View view) {
        if (view instanceof KeyFrameLayout && ((KeyFrameLayout) view).owner instanceof GalleryPager) {
            return (GalleryPager) ((KeyFrameLayout) view).owner;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GalleryPager found = findGallery(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void screenshotMomentOpensTheGalleryWhichPrefetchesNeighboursAndPagesWithTheDpad() throws Exception {
        MediaStoreProvider.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        MediaStoreProvider.dir.mkdirs();
        // Two 64 × 36 solid-colour JPEGs, shot0 red and shot1 green; no shot2 file is written.
        for (int i = 0; i < 2; i++) {
            Bitmap shot = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            shot.eraseColor(MediaStoreProvider.COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(MediaStoreProvider.dir, "shot" + i + ".jpg"))) {
                shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        // Registered under the media authority, so the app's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The files behind the store's content URIs, as the host opens them (no ParcelFileDescriptor).
        for (long id = 0; id < 2; id++) {
            final long shot = id;
            // Each open records its id before handing out the file, so the test can see a prefetch
            // that never reaches the screen. The supplier cannot throw a checked exception, so a
            // missing file becomes an AssertionError.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external_primary"), id), () -> {
                        synchronized (MediaStoreProvider.opened) {
                            MediaStoreProvider.opened.add(shot);
                        }
                        try {
                            return new FileInputStream(new File(MediaStoreProvider.dir, "shot" + shot + ".jpg"));
                        } catch (java.io.FileNotFoundException e) {
                            throw new AssertionError(e);
                        }
                    });
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = new View(activity);
        TabListBuilder list = new TabListBuilder(activity, "BV1xx411c7mD", null, null, card, null, "screenshot");
        // Newest first in the gallery: shot0 (created 300), shot1, shot2.
        for (int i = 0; i < 3; i++) {
            // Created values 300, 200 and 100 keep the order shot0, shot1, shot2 once sorted
            // newest first.
            list.items.add(new LocalFavNode(1000L * (i + 1), 7L, "", "line " + i, 300 - 100 * i, "", "shot" + i + ".jpg"));
        }
        // The moment list's row of shot1, clicked as the user would.
        MultiTypeAdapter adapter = new MultiTypeAdapter(2, list);
        // A holder for position 1 (shot1) is built, bound and clicked as the list would do; idling
        // the looper then lets the gallery open.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GalleryPager gallery = findGallery(activity.getWindow().getDecorView());
        TextView counter = gallery.counterView;
        // shot1 is the second of three entries.
        assertEquals("2 / 3", counter.getText().toString());
        ImageView image = gallery.imageView;
        // Key events go to the image's parent frame, which handles the D-pad.
        View frame = (View) image.getParent();
        Bitmap shown = ((BitmapDrawable) await(image, null)).getBitmap();
        // An opaque JPEG decodes as RGB_565 (BTApp's default request options).
        assertEquals(Bitmap.Config.RGB_565, shown.getConfig());
        // JPEG is lossy, so the centre pixel is checked against a threshold rather than for exact
        // green.
        assertTrue(Color.green(shown.getPixel(32, 18)) > 200);
        // The previous neighbour was loaded ahead; the next one (shot2) is gone and skipped.
        for (int i = 0; i < 500 && !MediaStoreProvider.opened.contains(0L); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MediaStoreProvider.opened.contains(0L));

        // Right shows shot2: nothing to load, so the picture is cleared rather than left over.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("3 / 3", counter.getText().toString());
        // shot2 has no media-store row, so the image is left empty.
        assertNull(image.getDrawable());
        // Right again wraps to the first.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("1 / 3", counter.getText().toString());
        assertTrue(Color.red(((BitmapDrawable) await(image, null)).getBitmap().getPixel(32, 18)) > 200);
    }
}
