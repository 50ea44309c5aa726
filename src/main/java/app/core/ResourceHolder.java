/*
 * Wraps one value as a Resource, with type choosing how it is returned, sized and recycled: 0 for
 * an AnimatedImageDrawable, 1 for a byte array, 2 for a File and any other number for a Bitmap.
 * The byte array and File constructors reject null through Preconditions. The generic constructor
 * stores data as given, so a type that does not match its data fails at the casts in get, getSize
 * or recycle.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public final class ResourceHolder implements Resource {
    public final int type;
    public final Object data;

    public ResourceHolder(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public ResourceHolder(byte[] bArr) {
        type = 1;
        Preconditions.checkNotNull("Argument must not be null", bArr);
        data = bArr;
    }
    
    public ResourceHolder(File file) {
        type = 2;
        Preconditions.checkNotNull("Argument must not be null", file);
        data = file;
    }

    @Override
    public final Class getResourceClass() {
        switch (type) {
            case 0: return Drawable.class;
            case 1: return byte[].class;
            // Returns the runtime class of the stored file, so a File subclass reports its own
            // class.
            case 2: return ((File) data).getClass();
            default: return Bitmap.class;
        }
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0:
                return (AnimatedImageDrawable) data;
            case 1:
                return (byte[]) data;
            case 2:
                return (File) data;
            default:
                return (Bitmap) data;
        }
    }

    @Override
    public final int getSize() {
        switch (type) {
            case 0:
                AnimatedImageDrawable drawable = (AnimatedImageDrawable) data;
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int m = drawable.getIntrinsicHeight() * intrinsicWidth;
                // Counts width times height pixels at ARGB_8888 bytes per pixel, doubled. For
                // example, 100×50 gives 5000 pixels, times the ARGB_8888 byte count, times 2.
                return BitmapUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888) * m * 2;
            case 1:
                return ((byte[]) data).length;
            case 2:
                // A file is sized as 1 whatever its length.
                return 1;
            default:
                return BitmapUtils.getBitmapSize((Bitmap) data);
        }
    }

    private final void finish() {
    }

    private final void cleanup() {
    }

    private final void dispose() {
    }

    @Override
    public final void recycle() {
        switch (type) {
            // Only the animated drawable needs work: it is stopped and its animation callbacks are
            // dropped. Other types are left alone.
            case 0:
                ((AnimatedImageDrawable) data).stop();
                ((AnimatedImageDrawable) data).clearAnimationCallbacks();
                return;
            default:
                return;
        }
    }
}
