/*
 * Image target that keeps a delivered bitmap in a public field and posts message code 1, with
 * itself as payload, to its handler at the preset uptime. Clearing the load nulls the field.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public final class BitmapHandlerTarget extends ImageTarget {
    public final Handler handler;
    public final int what;
    public final long uptimeMillis;
    public Bitmap bitmap;

    public BitmapHandlerTarget(Handler handler, int what, long uptimeMillis) {
        this.handler = handler;
        this.what = what;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public final void setResource(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        this.bitmap = bitmap;
        Handler handler = this.handler;
        // The bitmap is stored before posting, so the message's target already holds it.
        handler.sendMessageAtTime(handler.obtainMessage(1, this), this.uptimeMillis);
    }

    @Override
    public final void onLoadCleared(Drawable placeHolderDrawable) {
        this.bitmap = null;
    }
}
