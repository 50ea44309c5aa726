/*
 * Square drawable of the given size. It paints a FrameWrapper when one is set, otherwise a bitmap
 * stretched to its bounds, and paints nothing when neither is set.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class HostedDrawable extends Drawable {
    public Bitmap bitmap;
    public FrameWrapper drawable;
    public final int size;
    public final TextView host;

    public HostedDrawable(int size, TextView host) {
        this.size = size;
        this.host = host;
        // Bounds are fixed to a size-by-size square at the origin, and the bitmap is scaled into
        // them.
        setBounds(0, 0, size, size);
    }

    @Override
    public final void draw(Canvas canvas) {
        FrameWrapper frameWrapper = this.drawable;
        if (frameWrapper != null) {
            frameWrapper.draw(canvas);
        } else {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, getBounds(), null);
            }
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
