/*
 * View that draws a ring track and, over it, a clockwise arc from the top whose sweep is progress
 * times 360 degrees, so a progress of 1 fills the ring.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class CircularProgressView2 extends View {
    public final Paint progressPaint;
    public final RectF arcBounds;
    public final Paint trackPaint;
    public float progress;

    public CircularProgressView2(Context context) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint = paint2;
        this.arcBounds = new RectF();
        this.progress = 1.0f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        UtilsKt.checkParameterIsNotNull("canvas", canvas);
        // The stroke is 15% of the view width and is recomputed on every draw.
        float width = getWidth() * 0.15f;
        this.progressPaint.setStrokeWidth(width);
        this.trackPaint.setStrokeWidth(width);
        // The half-stroke inset keeps the stroke inside the view; for example, width 100 gives
        // stroke 15 and a left and top inset of 7.5.
        float f = width / 2.0f;
        float width2 = getWidth() - f;
        float height = getHeight() - f;
        this.arcBounds.set(f, f, width2, height);
        canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, trackPaint);
        float f2 = this.progress;
        // A progress of 0 or below draws only the track.
        if (f2 > 0.0f) {
            canvas.drawArc(this.arcBounds, -90.0f, f2 * 360.0f, false, progressPaint);
        }
    }
}
