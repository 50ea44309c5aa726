/*
 * A MediaHelper variant whose releaseBitmap does nothing with the bitmap; it passes 29 to the
 * superclass as given.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapSink extends MediaHelper {
    @Override // app.core.MediaHelper
    public final void releaseBitmap(Bitmap bitmap) {
    }

    public BitmapSink() {
        super(29);
    }
}
