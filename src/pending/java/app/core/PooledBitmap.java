/*
 * Wraps a decoded bitmap whose release hands this wrapper back to the decoder that produced it.
 */
package app.core;

import android.graphics.Bitmap;

public final class PooledBitmap extends ResultData {
    public Bitmap bitmap;
    public final BitmapDecoder owner;

    public PooledBitmap(BitmapDecoder owner) {
        super();
        this.owner = owner;
    }

    @Override // app.core.ResultData
    public final void release() {
        this.owner.releaseOutputBuffer(this);
    }
}
