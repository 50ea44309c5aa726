/*
 * ImageView that draws a 16 px stroked rectangle around its edges on top of the image.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public final class RingImageView extends ImageView {
    public final Paint borderPaint;

    public RingImageView(Context context) {
        super(context);
        // Flag 1 turns on anti-aliasing.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16.0f);
        this.borderPaint = paint;
    }

    @Override // android.widget.ImageView, android.view.View
    public final void onDraw(Canvas canvas) {
        if (canvas == null) {
            UtilsKt.checkParameterIsNotNull("canvas", canvas);
        }
        super.onDraw(canvas);
        // The stroke is centered on the path, so insetting by half its width (8 px) keeps it fully
        // inside the view. A 100 by 100 view gets a rectangle from 8 to 92.
        float strokeWidth = this.borderPaint.getStrokeWidth() / 2.0f;
        canvas.drawRect(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, this.borderPaint);
    }
}
