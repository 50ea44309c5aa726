/*
 * Draws a clockwise progress arc in the activity's theme colour, starting at the top, with its
 * stroke width scaled to the view and screen size.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

public final class ProgressRingView extends View {
    public final RectF arcRect;
    public final NativePlayerActivity activity;
    public final Paint paint;
    public float progress;

    public ProgressRingView(NativePlayerActivity nativePlayerActivity, NativePlayerActivity nativePlayerActivity2) {
        super(nativePlayerActivity2);
        this.activity = nativePlayerActivity;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
        this.arcRect = new RectF();
    }

    public final void setProgress(float f) {
        // Clamped to 0..1, so 1.5 draws a full ring and negative values draw nothing; invalidate()
        // schedules the redraw.
        this.progress = UtilsKt.coerceInFloat(f, 0.0f, 1.0f);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        UtilsKt.checkParameterIsNotNull("canvas", canvas);
        super.onDraw(canvas);
        if (this.progress > 0.0f) {
            float width = (float) getWidth();
            float height = (float) getHeight();
            float f = width / 14.0f;
            int i = AppContextHolder.screenWidthPx;
            if (i > 0) {
                // The stroke is width/14 but never thinner than screenWidthPx/480: a 140 px view
                // on a 1920 px screen gets 10 px, and a 70 px view on a 3840 px screen gets 8 px.
                float f2 = (((float) i) / 960.0f) * 2.0f;
                if (f < f2) {
                    f = f2;
                }
                Paint paint = this.paint;
                paint.setStrokeWidth(f);
                paint.setColor(this.activity.themeColor);
                float f3 = f / 2.0f;
                RectF rectF = this.arcRect;
                // Insets by half the stroke so that the stroke stays inside the view's bounds.
                rectF.set(f3, f3, width - f3, height - f3);
                // Starts at -90 degrees (12 o'clock) and sweeps progress*360, so 0.25 draws a
                // quarter ring.
                canvas.drawArc(rectF, -90.0f, this.progress * 360.0f, false, paint);
                return;
            }
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
    }
}
