/*
 * Holds the geometry, colours and paints of the ring. SpinnerDrawable writes the trims, rotation
 * and current colour each frame and calls draw. draw fits a square on the bounds' centre, paints
 * the background circle and then the arc, and adds a triangle at the arc's end when showArrow is
 * set.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The ring a {@link SpinnerDrawable} draws: an arc from startTrim to endTrim (fractions of a turn,
 * shifted by rotation), its stroke and background-circle paints, the arrow head at the arc's end
 * and the colours it cycles through. savedStart/savedEnd/savedRotation hold the values at the
 * start of an animation cycle.
 */
public final class SpinnerState {
    public final RectF arcBounds = new RectF();
    public final Paint strokePaint = new Paint();
    public final Paint arrowPaint = new Paint();
    public final Paint circlePaint = new Paint();
    public float startTrim;
    public float endTrim;
    public float rotation;
    public float strokeWidth = 5.0f;
    public int[] colors = {-16777216};
    public int colorIndex;
    public int currentColor;
    public float savedStart;
    public float savedEnd;
    public float savedRotation;
    public boolean showArrow;
    public Path arrow;
    public float arrowScale = 1.0f;
    public float centerRadius;
    public int arrowWidth;
    public int arrowHeight;
    /** 0 (hidden) to 1 (opaque). */
    public float alpha = 1.0f;

    public SpinnerState() {
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setAntiAlias(true);
        circlePaint.setColor(0);
    }

    /** Makes colors[index] the drawing colour. */
    public final void setColorIndex(int index) {
        // index must lie within colors, or the lookup throws.
        this.colorIndex = index;
        this.currentColor = this.colors[index];
    }

    /**
     * Wraps round: with three colours, index 2 gives colors[0].
     */
    public final int nextColor() {
        return this.colors[(this.colorIndex + 1) % this.colors.length];
    }

    /** Keeps the current trims and rotation as the base of the next cycle. */
    public final void storeOriginals() {
        this.savedStart = this.startTrim;
        this.savedEnd = this.endTrim;
        this.savedRotation = this.rotation;
    }

    /** Back to an empty arc at rotation 0. */
    public final void resetOriginals() {
        this.savedStart = 0.0f;
        this.savedEnd = 0.0f;
        this.savedRotation = 0.0f;
        this.startTrim = 0.0f;
        this.endTrim = 0.0f;
        this.rotation = 0.0f;
    }

    public final void draw(Canvas canvas, Rect bounds) {
        RectF rect = this.arcBounds;
        // With no centreRadius the ring fills the smaller side, less half the wider of arrow and
        // stroke: bounds 100 by 80, arrowWidth 10, scale 1 and stroke 2.5 give 40 - 5 = 35.
        float radius = this.centerRadius + this.strokeWidth / 2.0f;
        if (this.centerRadius <= 0.0f) {
            radius = (Math.min(bounds.width(), bounds.height()) / 2.0f)
                    - Math.max((this.arrowWidth * this.arrowScale) / 2.0f, this.strokeWidth / 2.0f);
        }
        rect.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        // Trims and rotation are fractions of a turn, so the sweep is (endTrim - startTrim) * 360:
        // startTrim 0.1, endTrim 0.5 and rotation 0.25 give a start of 126 degrees and a sweep of
        // 144.
        float startAngle = (this.startTrim + this.rotation) * 360.0f;
        float sweepAngle = ((this.endTrim + this.rotation) * 360.0f) - startAngle;
        int paintAlpha = (int) (this.alpha * 255.0f);
        // setColor also sets the paint's alpha from the colour, so the ring's alpha has to be
        // applied after it.
        this.strokePaint.setColor(this.currentColor);
        this.strokePaint.setAlpha(paintAlpha);
        float inset = this.strokeWidth / 2.0f;
        // The background circle is drawn half a stroke inside; the rect is then widened back so
        // the arc is stroked on the full radius.
        rect.inset(inset, inset);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, this.circlePaint);
        rect.inset(-inset, -inset);
        canvas.drawArc(rect, startAngle, sweepAngle, false, this.strokePaint);
        if (this.showArrow) {
            // One Path is kept and reset on later draws instead of being built each frame.
            if (this.arrow == null) {
                this.arrow = new Path();
                this.arrow.setFillType(Path.FillType.EVEN_ODD);
            } else {
                this.arrow.reset();
            }
            float arcRadius = Math.min(rect.width(), rect.height()) / 2.0f;
            float halfArrow = (this.arrowWidth * this.arrowScale) / 2.0f;
            // The triangle is built at the origin and moved to the circle's point at angle 0, half
            // a stroke below it. Rotating the canvas by startAngle + sweepAngle then carries it to
            // the arc's end.
            this.arrow.moveTo(0.0f, 0.0f);
            this.arrow.lineTo(this.arrowWidth * this.arrowScale, 0.0f);
            this.arrow.lineTo(halfArrow, this.arrowHeight * this.arrowScale);
            this.arrow.offset((arcRadius + rect.centerX()) - halfArrow, rect.centerY() + (this.strokeWidth / 2.0f));
            this.arrow.close();
            this.arrowPaint.setColor(this.currentColor);
            this.arrowPaint.setAlpha(paintAlpha);
            canvas.save();
            canvas.rotate(startAngle + sweepAngle, rect.centerX(), rect.centerY());
            canvas.drawPath(this.arrow, this.arrowPaint);
            canvas.restore();
        }
    }
}
