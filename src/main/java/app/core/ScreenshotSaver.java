/*
 * Helpers for player screenshots. drawOverlays paints the visible overlay views onto a bitmap,
 * placed relative to the video view. saveToLegacyStorage writes a file in the public Pictures/BT
 * folder and asks the media scanner to index it. saveToMediaStore inserts a pending MediaStore row
 * under Pictures/BT, streams the image, then clears the pending flag. Both savers return
 * SaveResult(uri, name) or (null, null), removing partial output on failure.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ScreenshotSaver {

    /**
     * Volatile, so a change made on one thread is seen by the others.
     */
    public static volatile boolean isCapturing;

    public static final SafeLazy encoderJpeg;
    public static final SafeLazy encoderPng;
    public static final SafeLazy encoderWebp;

    static {
        encoderJpeg = new SafeLazy(new SettingsSupplier(3));
        encoderPng = new SafeLazy(new SettingsSupplier(4));
        encoderWebp = new SafeLazy(new SettingsSupplier(5));
    }

    public static void drawOverlays(Bitmap bmp, View videoView, ArrayList overlayViews) {
        // An empty list returns before any Canvas is made, leaving the bitmap untouched.
        if (overlayViews.isEmpty()) return;

        Canvas canvas = new Canvas(bmp);
        int[] vLoc = new int[2];
        // The bitmap's origin is taken as the video view's top-left corner. With the video at
        // (0,100) and an overlay at (40,120) on screen, the overlay is drawn at (40,20).
        videoView.getLocationOnScreen(vLoc);

        for (Object item : overlayViews) {
            View view = (View) item;
            if (view.getVisibility() != View.VISIBLE) continue;
            if (view.getWidth() <= 0 || view.getHeight() <= 0) continue;

            int[] vLoc2 = new int[2];
            view.getLocationOnScreen(vLoc2);
            float dx = vLoc2[0] - vLoc[0];
            float dy = vLoc2[1] - vLoc[1];

            // save/restore keeps each overlay's translation from adding to the next one's.
            canvas.save();
            canvas.translate(dx, dy);

            // A failing overlay is logged, the others are still drawn, and restore() still runs.
            try {
                view.draw(canvas);
            } catch (Throwable e) {
                Log.w("PlayerScreenshot", "overlay draw", e);
            }

            canvas.restore();
        }
    }

    public static SaveResult saveToLegacyStorage(
            NativePlayerActivity ctx, Bitmap bmp,
            String name, ScreenshotFormat enc, int quality) {
        File picturesDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), "BT"
        );
        // The folder must already exist or be created; otherwise nothing is written.
        if (!picturesDir.exists() && !picturesDir.mkdirs()) {
            Log.w("PlayerScreenshot", "mkdirs failed: " + picturesDir.getAbsolutePath());
            return new SaveResult(null, null);
        }
        File outFile = new File(picturesDir, name);
        try {
            // try-with-resources closes the stream before the scan, so the scanner sees the
            // finished file.
            try (FileOutputStream output = new FileOutputStream(outFile)) {
                if (!bmp.compress(enc.compressFormat, quality, output)) {
                    // A false return becomes an exception, so the cleanup below removes the
                    // partial file.
                    throw new IllegalStateException("compress returned false");
                }
            }
            // The scan runs asynchronously with no callback; the result does not wait for it.
            MediaScannerConnection.scanFile(
                    ctx,
                    new String[]{outFile.getAbsolutePath()}, new String[]{enc.mimeType}, null
            );
            return new SaveResult(Uri.fromFile(outFile), name);
        } catch (Throwable t) {
            Log.w("PlayerScreenshot", "legacy save failed: " + outFile.getAbsolutePath(), t);
            try {
                // Delete failures are ignored; the result is (null, null) either way.
                outFile.delete();
            } catch (Throwable ignored) {
            }
            return new SaveResult(null, null);
        }
    }

    public static SaveResult saveToMediaStore(
            NativePlayerActivity ctx, Bitmap bmp,
            String name, ScreenshotFormat enc, int quality) {
        ContentResolver resolver = ctx.getContentResolver();
        // VOLUME_EXTERNAL_PRIMARY, RELATIVE_PATH and IS_PENDING all require API 29 or later.
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, enc.mimeType);
        values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/BT"
        );
        // IS_PENDING = 1 keeps the row hidden from other apps until the write completes.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(collection, values);
        // A failed insert leaves nothing to clean up.
        if (uri == null) return new SaveResult(null, null);

        try {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IllegalStateException("openOutputStream returned null");
                }
                if (!bmp.compress(enc.compressFormat, quality, out)) {
                    throw new IllegalStateException("compress returned false");
                }
            }
            ContentValues pendingValues = new ContentValues();
            pendingValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing IS_PENDING publishes the finished image.
            resolver.update(uri, pendingValues, null, null);
            return new SaveResult(uri, name);
        } catch (Throwable t) {
            Log.w("PlayerScreenshot", "MediaStore save failed", t);
            try {
                // Any failure deletes the inserted row, so no half-written entry is left.
                resolver.delete(uri, null, null);
            } catch (Throwable ignored) {
            }
            return new SaveResult(null, null);
        }
    }

    public static void showToast(Activity context, String message) {
        // A finishing or destroyed activity gets no toast.
        if (!context.isFinishing() && !context.isDestroyed()) {
            Toast.makeText(
                    context, message, Toast.LENGTH_SHORT
            ).show();
        }
    }
}
