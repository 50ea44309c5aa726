/*
 * Image target that applies the drawable, then scales it uniformly to a fixed pixel width through
 * the view's image matrix.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image target that scales its drawable to a fixed width through the view's image matrix.
 */
public final class ScaledImageTarget extends ImageTarget3 {
    public final ImageView imageView;
    public final int targetWidth;

    public ScaledImageTarget(ImageView iv, int targetW) {
        // The 1 is passed through to ImageTarget3 unchanged.
        super(iv, 1);
        this.imageView = iv;
        this.targetWidth = targetW;
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);

        // A null drawable, or one with no intrinsic width (such as a color drawable reporting -1),
        // leaves the matrix untouched.
        int naturalWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        if (naturalWidth > 0) {
            // The same factor is used for both axes to keep the aspect ratio. For example, a
            // target width of 600 and a natural width of 300 give a scale of 2.0.
            float scaleFactor = (float) targetWidth / (float) naturalWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor, scaleFactor);
            imageView.setImageMatrix(matrix);
        }
    }

    @Override
    public final void setResource(Object resource) {
        // The resource must be a Drawable, or the cast throws.
        setDrawable((Drawable) resource);
    }
}
