/*
 * Draws a rounded badge in place of a span of text: a small dot when text is empty, otherwise a
 * pill with the text centred in bold. Both draw and getSize first run measureBadge with the line's
 * paint, so badgeHeight and badgeWidth follow the current text size. getSize reserves the same 3 *
 * padding gap that draw leaves before the badge.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public final class BadgeSpan extends ReplacementSpan {
    public float badgeHeight;
    public float badgeWidth;
    public final float padding;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint badgePaint = new Paint(1);
    public final Paint textPaint = new Paint(1);
    public final String text;

    public BadgeSpan(float f, String str) {
        UtilsKt.checkParameterIsNotNull("text", str);
        this.padding = f;
        this.text = str;
        this.badgePaint.setColor(-45745);
        this.textPaint.setColor(-1);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public final void measureBadge(Paint paint) {
        // Height is a fraction of the host text size: with text size 40, an empty badge is 16.8
        // high and a labelled one is 31.2 high.
        this.badgeHeight = paint.getTextSize() * (this.text.length() == 0 ? 0.42f : 0.78f);
        this.textPaint.setTextSize(paint.getTextSize() * 0.56f);
        // An empty badge is a circle, because its width equals its height. A labelled badge is at
        // least as wide as it is high: with text size 40 and padding 2, the label is drawn at
        // 22.4; a label measuring 10 gives max(31.2, 20) = 31.2, and one measuring 40 gives 50.
        this.badgeWidth = this.text.length() == 0 ? this.badgeHeight : Math.max(this.badgeHeight, this.textPaint.measureText(this.text) + (this.padding * 5));
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, Paint paint) {
        UtilsKt.checkParameterIsNotNull("canvas", canvas);
        UtilsKt.checkParameterIsNotNull("t", charSequence);
        UtilsKt.checkParameterIsNotNull("paint", paint);
        measureBadge(paint);
        // The badge starts 3 * padding after the span's x, the same gap that getSize adds to the
        // width.
        float f2 = f + (this.padding * 3);
        // The badge is centred half an ascent away from the baseline y. Ascent is negative, so
        // this lifts the centre above the baseline.
        float ascent = (paint.ascent() * 0.5f) + i4;
        float f3 = ascent - (this.badgeHeight / 2.0f);
        float f4 = this.badgeWidth + f2;
        float f5 = ascent + (this.badgeHeight / 2.0f);
        RectF rectF = new RectF(f2, f3, f4, f5);
        float f6 = this.badgeHeight;
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rectF, f6 / 2.0f, f6 / 2.0f, this.badgePaint);
        if (this.text.length() > 0) {
            // Subtracting the mean of the label's ascent and descent puts the label's vertical
            // centre on the badge centre. The 1.0f factor changes nothing.
            canvas.drawText(this.text, f2 + (this.badgeWidth / 2.0f), ascent - (((this.textPaint.ascent() + this.textPaint.descent()) / 2.0f) * 1.0f), this.textPaint);
        }
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        UtilsKt.checkParameterIsNotNull("paint", paint);
        UtilsKt.checkParameterIsNotNull("t", charSequence);
        measureBadge(paint);
        // The span's width is the badge width plus the leading gap used in draw.
        return (int) (this.badgeWidth + (this.padding * 3));
    }
}
