/*
 * Shows one screenshot at a time from a list of entries in an image view, with a "n / total"
 * counter, and moves through the list with wrap-around. The constructor fixes the start position.
 * refresh draws the entry at index and warms Glide's cache for its two neighbours, and shift moves
 * index and then calls refresh. findSource turns an entry's screenshot name into a MediaStore
 * content URI or a plain file, depending on the Android version, and refresh loads whichever kind
 * it gets. imageView, counterView, glideWidth and glideHeight are assigned from outside, and
 * refresh draws nothing until both views are set.
 */
package app.core;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public final class GalleryPager {
    public final Activity activity;
    public final List images;
    public final View anchor;
    /**
     * Position in images of the entry on screen, kept inside the list by the constructor's clamp
     * and by shift's modulo.
     */
    public int index;
    /**
     * Size passed to Glide's overrideSize for both the visible load and the prefetches. It stays 0
     * unless a caller assigns it.
     */
    public int glideWidth;
    public int glideHeight;
    public TextView counterView;
    public ImageView imageView;
    public OverlayDismisser popup;
    public final Activity context;

    public GalleryPager(Activity activity, List images, int startIndex, View anchor) {
        this.activity = activity;
        this.images = images;
        this.anchor = anchor;
        this.context = activity;
        // lastIndex is floored at 0 so an empty list still gives the range [0, 0]. With five
        // images, startIndex 9 becomes 4, and with no images any startIndex becomes 0.
        int lastIndex = images.size() - 1;
        if (lastIndex < 0) {
            lastIndex = 0;
        }
        this.index = UtilsKt.coerceInInt(startIndex, 0, lastIndex);
    }

    public final void refresh() {
        MainThreadExecutor executor = Closer.executor;
        // Both views must be set before anything happens. If either is null, or getOrNull finds no
        // entry at index, the call returns without touching the views.
        ImageView iv = this.imageView;
        if (iv != null) {
            TextView tv = this.counterView;
            if (tv != null) {
                int i = this.index;
                List currentImages = this.images;
                LocalFavNode local = (LocalFavNode) CollectionUtils.getOrNull(i, currentImages);
                if (local != null) {
                    // The counter is 1-based, so index 2 in a list of 7 shows "3 / 7".
                    tv.setText((this.index + 1) + " / " + currentImages.size());
                    String relPath = local.screenshotRel;
                    Object source = findSource(relPath);
                    RequestManager with = com.bumptech.glide.Glide.with(iv);
                    UtilsKt.checkNotNullExpressionValue("with(...)", with);
                    // When no screenshot matches, the view is cleared rather than left showing the
                    // previous entry's image.
                    if (source == null) {
                        iv.setImageDrawable(null);
                    } else if (source instanceof UriItem) {
                        ImageRequest2 request = (ImageRequest2) ((ImageRequest2) ((ImageRequest2) with.loadUri(((UriItem) source).uri).fitCenter()).setOption(FormatKeys.decodeFlag, Boolean.TRUE)).dontAnimate();
                        int width = this.glideWidth;
                        int height = this.glideHeight;
                        ((ImageRequest2) request.overrideSize(width, height)).into(iv);
                    } else {
                        // findSource returns a UriItem, a FileSource or null, so this throw is
                        // reached only for a source type refresh cannot load.
                        if (!(source instanceof FileSource)) {
                            throw new ActionException(1, false);
                        }
                        File file = ((FileSource) source).file;
                        ImageRequest2 request = (ImageRequest2) ((ImageRequest2) ((ImageRequest2) with.asType(Drawable.class).load(file).fitCenter()).setOption(FormatKeys.decodeFlag, Boolean.TRUE)).dontAnimate();
                        int width = this.glideWidth;
                        int height = this.glideHeight;
                        ((ImageRequest2) request.overrideSize(width, height)).into(iv);
                    }
                    // With one image there is nothing to preload. With 5 images, index 0 gives
                    // next 1 and prev (5 + -1) % 5 = 4, and index 4 gives next 0 and prev 3. With
                    // 2 images next and prev are the same index, and the set holds it once.
                    if (currentImages.size() > 1) {
                        Integer nextIndex = (this.index + 1) % currentImages.size();
                        int previous = this.index - 1;
                        Integer prevIndex = (currentImages.size() + previous) % currentImages.size();
                        // Preload the neighbours of the current image, except the current one itself
                        Iterable prefetchIndices = SetOperationsKt.minusElement(AppContextHolder.setOf(new Integer[]{nextIndex, prevIndex}), this.index);
                        for (Object item : prefetchIndices) {
                            int prefetchIndex = ((Number) item).intValue();
                            LocalFavNode prefetchImg = (LocalFavNode) currentImages.get(prefetchIndex);
                            String prefetchRel = prefetchImg.screenshotRel;
                            Object prefetchSource = findSource(prefetchRel);
                            if (prefetchSource == null) {
                                continue;
                            }
                            // Prefetches use the application context, so they are not bound to the
                            // image view that the visible load targets.
                            Context appCtx = activity.getApplicationContext();
                            RequestManager prefetchGlide = com.bumptech.glide.Glide.with(appCtx);
                            UtilsKt.checkNotNullExpressionValue("with(...)", prefetchGlide);
                            if (prefetchSource instanceof UriItem) {
                                Uri uri = ((UriItem) prefetchSource).uri;
                                ImageRequest2 prefetchRequest = (ImageRequest2) ((ImageRequest2) ((ImageRequest2) prefetchGlide.loadUri(uri).fitCenter()).dontAnimate()).overrideSize(this.glideWidth, this.glideHeight);
                                int width = this.glideWidth;
                                int height = this.glideHeight;
                                // The result goes into a PrefetchTarget of the same size as the
                                // visible load, and no view is updated.
                                prefetchRequest.into(new PrefetchTarget(prefetchRequest.requestManager, width, height), null, prefetchRequest, executor);
                            } else {
                                if (!(prefetchSource instanceof FileSource)) {
                                    throw new ActionException(1, false);
                                }
                                File prefetchFile = ((FileSource) prefetchSource).file;
                                ImageRequest2 prefetchRequest = (ImageRequest2) ((ImageRequest2) ((ImageRequest2) prefetchGlide.asType(Drawable.class).load(prefetchFile).fitCenter()).dontAnimate()).overrideSize(this.glideWidth, this.glideHeight);
                                int width = this.glideWidth;
                                int height = this.glideHeight;
                                prefetchRequest.into(new PrefetchTarget(prefetchRequest.requestManager, width, height), null, prefetchRequest, executor);
                            }
                        }
                    }
                }
            }
        }
    }

    public final Object findSource(String screenshotRel) {
        // An empty name returns null without any lookup.
        if (screenshotRel.length() != 0) {
            // From API 29 the image is found through MediaStore by display name and a relative
            // path matching Pictures/BT/ (the LIKE pattern also matches subfolders). Older
            // versions check for the file directly in the public Pictures/BT directory.
            if (Build.VERSION.SDK_INT >= 29) {
                Uri collection = MediaStore.Images.Media.getContentUri("external_primary");
                String selection = "_display_name=? AND relative_path LIKE ?";
                String relPath = DrawableUtils.concat(Environment.DIRECTORY_PICTURES, "/BT/%");
                String[] selectionArgs = {screenshotRel, relPath};
                String[] projection = {"_id"};
                Cursor cursor = this.context.getContentResolver().query(collection, projection, selection, selectionArgs, null);
                Uri uri = null;
                if (cursor != null) {
                    try {
                        // Only the first matching row is used. Its _id, appended to the collection
                        // URI, gives the content URI of the image.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            uri = ContentUris.withAppendedId(collection, id);
                        }
                    } catch (Throwable e) {
                        // On failure the cursor is closed with the exception passed along, then
                        // the exception is rethrown. On success the cursor is closed below.
                        Closer.closeFinally(cursor, e);
                        throw e;
                    }
                    cursor.close();
                }
                if (uri != null) {
                    return new UriItem(uri);
                }
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BT");
                File file = new File(dir, screenshotRel);
                if (file.exists()) {
                    return new FileSource(file);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for zero or one image. Otherwise index wraps: with 5 images, index 0 and delta
     * -1 give (5 + -1) % 5 = 4, and index 4 and delta 1 give 10 % 5 = 0.
     */
    public static final void shift(GalleryPager galleryPager, int delta) {
        List list = galleryPager.images;
        if (list.size() <= 1) return;
        int size = list.size();
        galleryPager.index = (size + (galleryPager.index + delta)) % list.size();
        galleryPager.refresh();
    }
}
