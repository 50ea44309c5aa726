/*
 * Wraps a decoded bitmap as a Resource in one of two modes fixed by the constructor. Mode 0 holds
 * a Bitmap in value and its BitmapPool in source, while mode 1 holds Resources in value and
 * another Resource in source. Each interface method switches on mode. Mode 0 serves the bitmap
 * itself and returns it to the pool on recycle, while mode 1 builds a BitmapDrawable from the
 * inner resource's bitmap and forwards size, initialize and recycle to that inner resource.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapResource implements Resource, Initializable {
    public final int mode;
    public final Object source;
    public final Object value;

    /**
     * Mode 1 constructor; both arguments are required, and the inner resource's get must yield a
     * Bitmap because get casts it.
     */
    public BitmapResource(Resources resources, Resource resource) {
        this.mode = 1;
        java.util.Objects.requireNonNull(resources, "Argument must not be null");
        this.value = resources;
        java.util.Objects.requireNonNull(resource, "Argument must not be null");
        this.source = resource;
    }

    /**
     * A null bitmap gives null instead of reaching the constructor, which would throw on it.
     */
    public static BitmapResource wrap(BitmapPool bitmapPool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmapPool, bitmap);
    }

    @Override
    public final void initialize() {
        // Mode 1 initializes the inner resource only when it also implements Initializable, and
        // otherwise does nothing.
        switch (this.mode) {
            case 0:
                ((Bitmap) this.value).prepareToDraw();
                return;
            default:
                Resource resource = (Resource) this.source;
                if (resource instanceof Initializable) {
                    ((Initializable) resource).initialize();
                    return;
                }
                return;
        }
    }

    @Override
    public final int getSize() {
        switch (this.mode) {
            case 0:
                return BitmapUtils.getBitmapSize((Bitmap) this.value);
            default:
                return ((Resource) this.source).getSize();
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.mode) {
            case 0:
                return Bitmap.class;
            default:
                return BitmapDrawable.class;
        }
    }

    @Override
    public final void recycle() {
        // In mode 0 the bitmap goes back to the pool, so it must not be drawn after recycle.
        switch (this.mode) {
            case 0:
                ((BitmapPool) this.source).releaseBitmap((Bitmap) this.value);
                return;
            default:
                ((Resource) this.source).recycle();
                return;
        }
    }

    public BitmapResource(BitmapPool bitmapPool, Bitmap bitmap) {
        this.mode = 0;
        java.util.Objects.requireNonNull(bitmap, "Bitmap must not be null");
        this.value = bitmap;
        java.util.Objects.requireNonNull(bitmapPool, "BitmapPool must not be null");
        this.source = bitmapPool;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                return (Bitmap) this.value;
            default:
                // Every call builds a fresh BitmapDrawable from the stored Resources and the inner
                // resource's current bitmap.
                return new BitmapDrawable((Resources) this.value, (Bitmap) ((Resource) this.source).get());
        }
    }
}
