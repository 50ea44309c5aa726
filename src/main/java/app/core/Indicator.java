/*
 * Custom view that draws one of two indicators, chosen by the constructor used: mode 0 strokes a
 * dashed horizontal line through the vertical middle of the view, and mode 1 draws an arrowed
 * spinner drawable stretched over the view's bounds. The shared drawable field holds a Paint in
 * mode 0 and a SpinnerDrawable in mode 1, and onDraw and verifyDrawable cast it according to mode.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class Indicator extends View {
    public final Object drawable;
    public final int mode;

    public Indicator(CommentPanel panel, Activity activity) {
        super(activity);
        this.mode = 0;
        Paint paint = new Paint(1);
        paint.setColor(1728053247);
        paint.setStrokeWidth(panel.toPx(1));
        paint.setStyle(Paint.Style.STROKE);
        // Dashes are 5 units on and 3 off, converted to pixels by the panel.
        float[] intervals = {(float) panel.toPx(5), (float) panel.toPx(3)};
        paint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        this.drawable = paint;
    }

    public Indicator(Context context) {
        super(context);
        this.mode = 1;

        SpinnerDrawable spinnerDrawable = new SpinnerDrawable(context);
        // Spinner sizes are given in dp and multiplied by screen density; at density 2 the stroke
        // is 5 px and the radius is 15 px.
        float f = spinnerDrawable.resources.getDisplayMetrics().density;

        float f2 = 2.5f * f;

        SpinnerState spinnerState = spinnerDrawable.state;
        spinnerState.strokeWidth = f2;
        spinnerState.strokePaint.setStrokeWidth(f2);

        spinnerState.centerRadius = f * 7.5f;
        spinnerState.setColorIndex(0);

        spinnerState.arrowWidth = (int) (10.0f * f);
        spinnerState.arrowHeight = (int) (5.0f * f);
        spinnerDrawable.invalidateSelf();

        Paint.Cap cap = Paint.Cap.ROUND;
        spinnerState.strokePaint.setStrokeCap(cap);
        spinnerDrawable.invalidateSelf();

        if (!spinnerState.showArrow) {
            spinnerState.showArrow = true;
        }
        spinnerDrawable.invalidateSelf();
        spinnerState.circlePaint.setColor(0);
        spinnerDrawable.invalidateSelf();
        // The view becomes the drawable's callback, and verifyDrawable accepts the drawable, so
        // invalidateSelf calls on the spinner redraw this view.
        this.drawable = spinnerDrawable;
        ((Drawable) this.drawable).setCallback(this);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                super.onDraw(canvas);
                float height = getHeight() / 2.0f;
                canvas.drawLine(0.0f, height, getWidth(), height, (Paint) this.drawable);
                return;
            default:
                SpinnerDrawable spinnerDrawable = (SpinnerDrawable) this.drawable;
                // Bounds are reset on every draw so the spinner follows the view's current size.
                spinnerDrawable.setBounds(0, 0, getWidth(), getHeight());
                spinnerDrawable.draw(canvas);
        }
    }

    @Override // android.view.View, android.graphics.drawable.Drawable.Callback
    public boolean verifyDrawable(Drawable drawable) {
        switch (this.mode) {
            case 1:
                return drawable == ((SpinnerDrawable) this.drawable) || super.verifyDrawable(drawable);
            default:
                return super.verifyDrawable(drawable);
        }
    }
}
