/*
 * PixelCopy completion listener. On result 0 (PixelCopy.SUCCESS) it passes the filled bitmap to
 * the callback. On any other result it recycles the bitmap and passes null, so the callback owns
 * the bitmap only on success.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final ValueTransform callback;
    public final Bitmap bitmap;

    public PixelCopyCallback(ValueTransform callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        if (result == 0) {
            callback.invoke(bitmap);
        } else {
            bitmap.recycle();
            callback.invoke(null);
        }
    }
}
